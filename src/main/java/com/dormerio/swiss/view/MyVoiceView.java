/*
 * Draws a mirrored voice-level trace: each addVoice frame of four values becomes one vertical
 * segment left of a centre bar and one right of it, newest nearest the centre and older frames
 * pushed outward. onMeasure must run first, since it fixes the geometry and maxCount that addVoice
 * and voice2Pts read. Frames live in lineList, newest at index 0; addVoice rebuilds both point
 * arrays under the lineList lock and posts a redraw, and onDraw reads them under the same lock.
 */
package com.dormerio.swiss.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dormerio.swiss.R;

import java.util.ArrayList;
import java.util.List;

public class MyVoiceView extends View {


    private int  viewWidth, viewHeight;
    private int lineMaxHeight, lineDefaultHeight, lineWidth, linePadding;
    private int maxCount;
    private int centerX, centerY;
    /**
     * Flat segment lists for Canvas.drawLines, four floats (x0, y0, x1, y1) per frame, null until
     * the first addVoice.
     */
    private float[] pts_left,pts_right;
    private List<float[]> lineList;
    private Paint paint_voice_left,paint_voice_right ,paint_centerLine;
    private int ballSize=0;
    private int voiceLeft;
    private int voiceRight;

    public MyVoiceView(Context context, @Nullable  AttributeSet attrs) {
        super(context, attrs);

        lineList = new ArrayList<>();

         voiceLeft = getResources().getColor(R.color.black_voice_left);
         voiceRight = getResources().getColor(R.color.black_voice_right);

        if (null==paint_voice_left){
            paint_voice_left = new Paint();
            paint_voice_left.setColor(voiceLeft);
            paint_voice_left.setAntiAlias(true);

            paint_voice_right = new Paint();
            paint_voice_right.setColor(voiceRight);
            paint_voice_right.setAntiAlias(true);
        }

        if (null==paint_centerLine){
            paint_centerLine = new Paint();
            paint_centerLine.setColor(context.getResources().getColor(R.color.black_item_line));
            paint_centerLine.setAntiAlias(true);
        }
    }

    /**
     * Only the paints change; the new colours show at the next redraw, which this method does not
     * request.
     */
    public void setVoiceColor(int colorLeft,int colorRight){
        voiceLeft = colorLeft;
        voiceRight = colorRight;
        paint_voice_left.setColor(voiceLeft);
        paint_voice_right.setColor(voiceRight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Example: a 440 x 200 view gives lineMaxHeight 120, centre (220, 100) and maxCount 220 /
        // 11 = 20 frames per side.
        lineMaxHeight = viewHeight*3/5;
        centerX = viewWidth/2;
        centerY = viewHeight/2;
        linePadding = 7;
        lineWidth = 4;
        lineDefaultHeight = 1;
        maxCount = (viewWidth/2)/(linePadding+lineWidth);
        ballSize = 10;
        paint_voice_left.setStrokeWidth(lineWidth);
        paint_voice_right.setStrokeWidth(lineWidth);
        paint_centerLine.setStrokeWidth(lineWidth * 2);
    }

    public void addVoice(float[] pts){
        synchronized (lineList){
            // When full, the last element, the oldest frame, is dropped before the new one goes in
            // at index 0, so the list stays at maxCount. pts must hold at least four values: left
            // start, left stop, right start, right stop.
            if (lineList.size()>=maxCount){
                lineList.remove(maxCount-1);
            }
            lineList.add(0,pts);
            voice2Pts();
            // postInvalidate, unlike invalidate, may be called from a thread other than the UI
            // thread.
            postInvalidate();
        }
    }

    //将数组转成线条
    private void voice2Pts(){
        pts_left = new float[lineList.size()*4];
        pts_right = new float[lineList.size()*4];
        for (int i=0; i<lineList.size(); i++){
            float[] pt = lineList.get(i);
            // lineMaxHeight / 2 is integer division before scaling: with lineMaxHeight 120 a value
            // of 0.5 lands 30 px above centre, and negative values land below it.
            float leftStartY = lineMaxHeight/2*pt[0];
            float leftStopY =  lineMaxHeight/2*pt[1];
            float rightStartY = lineMaxHeight/2*pt[2];
            float rightStopY = lineMaxHeight/2*pt[3];
            // Frame i sits (i + 1) * linePadding from the centre on each side, so frame 0 is at
            // centerX - 7 and centerX + 7 and frame 1 at 14 px out; both ends share x, so each
            // segment is vertical.
            pts_left[i*4] = centerX-(i+1)*linePadding;
            pts_left[i*4+1] = centerY-leftStartY;
            pts_left[i*4+2] = centerX-(i+1)*linePadding;
            pts_left[i*4+3] = centerY-leftStopY;

            pts_right[i*4] = centerX + (i+1)*linePadding;
            pts_right[i*4+1] = centerY-rightStartY;
            pts_right[i*4+2] = centerX + (i+1)*linePadding;
            pts_right[i*4+3] = centerY-rightStopY;
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawCenterLine(canvas);

        // Both arrays stay null until the first addVoice, so before that only the centre line is
        // drawn. The lock keeps addVoice from filling them while they are drawn.
        synchronized (lineList){
            if (pts_left!=null){
                canvas.drawLines(pts_left,paint_voice_left);
            }
            if (pts_right!=null){
                canvas.drawLines(pts_right,paint_voice_right);
            }
        }

    }

    private void drawCenterLine(Canvas canvas){

        // A bar of height lineMaxHeight through the centre with dots of radius ballSize at both
        // ends, drawn at twice the trace stroke width.
        canvas.drawLine(centerX,centerY-lineMaxHeight/2,centerX,centerY+lineMaxHeight/2,paint_centerLine);
        canvas.drawCircle(centerX,centerY-lineMaxHeight/2,ballSize,paint_centerLine);
        canvas.drawCircle(centerX,centerY+lineMaxHeight/2,ballSize,paint_centerLine);
    }
}
