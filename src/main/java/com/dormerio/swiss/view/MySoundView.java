/*
 * A vertical slider drawn as a gradient track with a bitmap thumb, mapping the thumb's height y to
 * a whole-number progress from 0 at the bottom to maxProgress at the top. Dragging moves y and
 * only updates the companion TextView. Releasing or tapping commits through setHeightByProgress,
 * which clamps, notifies the ProgressChangeListener and redraws. startY, endY and h depend on the
 * thumb bitmap from the current skin. setTextView must be called before any drag, because the text
 * updates use both fields.
 */
package com.dormerio.swiss.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dormerio.library.DebugUtils;
import com.dormerio.swiss.R;
import com.dormerio.swiss.skin.SkinManager;

public class MySoundView extends View {
    private Bitmap bitmapBtn;
    private int w,h;
    private Paint bitmapPaint;
    /**
     * Current thumb centre in view pixels; onDraw draws the bitmap centred on it.
     */
    private int y = 0;
    private int maxProgress = 4;//默认最大值为4，适用于降噪
    private int startY;
    private int endY;
    private int currentProgress = 0;
    private String TAG = "MySoundView";
    private GestureDetector gesture;
    private Context context;
    private String defaultValue;
    private ProgressChangeListener listener;
    private TextView textView;

    public MySoundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        gesture = new GestureDetector(context,new MySampleGesture());

        bitmapBtn = SkinManager.getSoundBitmap(context);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        // The top limit of travel is half the thumb height, so at full progress the thumb's top
        // edge meets the top of the view.
        startY = bitmapBtn.getHeight()/2;

    }

    public void setListener(ProgressChangeListener listener){
        this.listener = listener;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setTextView(TextView textView,String defaultValue){
        this.textView = textView;
        this.defaultValue = defaultValue;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        w = MeasureSpec.getSize(widthMeasureSpec);
        // h and endY each drop by half the thumb width; a 300 px view with a 40 px thumb gives h
        // 280 and endY 260.
        h = MeasureSpec.getSize(heightMeasureSpec) - bitmapBtn.getWidth()/2;
        endY = h-bitmapBtn.getWidth()/2;
    }

    //根据当前进度调整滑块高度
    public void setHeightByProgress(int progress){
        //防止进度溢出
        if (progress>maxProgress)
            currentProgress = maxProgress;
        else if (progress<0)
            currentProgress = 0;
        else
            currentProgress = progress;

        //最大值为100时，进度不超过5即视为0
        if (maxProgress==100&&currentProgress<=5)
            currentProgress = 0;

        // The listener is told first, then y is placed linearly between startY (full) and endY
        // (zero). With startY 20, endY 220, max 4 and progress 1, y = 20 + 200*3/4 = 170.
        // maxProgress is a divisor, so it must not be zero.
        if (listener != null)
            listener.onChange(this,currentProgress,maxProgress);

        //根据当前进度调整滑块y轴高度
        y = startY + (endY-startY)*(maxProgress-currentProgress)/maxProgress;
        postInvalidate();
    }

    //根据当前位置计算进度并更新显示文字
    private void setCurrentProgress(int y){
        DebugUtils.Log(TAG,"y:"+y);
        if (y>=endY)
            y = endY;
        if (y<=startY)
            y = startY;
        // The inverse of setHeightByProgress: with startY 20, endY 220, maxProgress 4 and y 120:
        // (220-120)*4/200 = 2. The clamp below keeps the result within 0..maxProgress.
        int progress = (endY-y)*maxProgress/(endY-startY);
        DebugUtils.Log(TAG,"currentProgress:"+progress);


        if (progress>maxProgress)
            progress = maxProgress;
        else if (progress<0)
            progress = 0;

        // When the default label is the sound_item3 string, progress 0 to 3 shows one of the anc_
        // strings and any other value shows the default text. Otherwise the number itself is
        // shown.
        if (defaultValue.equals(context.getString(R.string.sound_item3))){
            switch (progress){
                case 1:
                    textView.setText(context.getString(R.string.anc_1));
                    break;
                case 2:
                    textView.setText(context.getString(R.string.anc_2));
                    break;
                case 3:
                    textView.setText(context.getString(R.string.anc_3));
                    break;
                case 0:
                    textView.setText(context.getString(R.string.anc_0));
                    break;
                default:
                    textView.setText(defaultValue);
            }
        }else
            textView.setText(progress+"");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first for taps and scrolls; returning true keeps the
        // move and up events coming to this view.
        gesture.onTouchEvent(event);
        if (event.getAction()==MotionEvent.ACTION_UP){
            // On release, y is turned into progress as the label does: with startY 20, endY 220,
            // y 120 and maxProgress 4 this is 2, and a thumb at endY gives 0. setHeightByProgress
            // then clamps it and snaps y to the matching spot. The label goes back to its default
            // text.
            setHeightByProgress((endY-y)*maxProgress/(endY-startY));
            if (textView != null)
                textView.setText(defaultValue);
        }
        return true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int radius = w/5;
        int wLine = w/7;
        int left = (w-wLine)/2;
        int top = bitmapBtn.getWidth()/2;
        int right = w*3/5;
        // The track spans x from (w-w/7)/2 to w*3/5, and y from half the thumb width down to h.
        // For w 70 that is x 30 to 42 with corner radius 14.
        drawBgShape(canvas,radius,left,top,right,h);

        Matrix matrix = new Matrix();
        // The bitmap's top-left corner is moved half the thumb width left of and above the point
        // (getWidth()/2, y), which centres it there.
        matrix.preTranslate(getWidth()/2-bitmapBtn.getWidth()/2,y-bitmapBtn.getWidth()/2);
        canvas.drawBitmap(bitmapBtn,matrix,bitmapPaint);
    }

    private class MySampleGesture extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The guard checks the current y, not the tap point. The tapped y becomes the new y,
            // and taps above startY or below endY snap to full or zero.
            if (y >= 0&&y<= h){
                y = (int) e.getY();
                int progress;
                if (y <= startY)
                    progress = maxProgress;
                else if (y >= endY)
                    progress = 0;
                else
                    progress = (int)(maxProgress*(endY-e.getY())/(endY-startY));
                setHeightByProgress(progress);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int oldY = y;
            // distanceY is the previous position minus the current one, so dragging up gives a
            // positive value and lowers y. A move that would leave 0..h is undone. Only the text
            // changes here; the listener is notified on release.
            y = (int) (y-distanceY);
            if (y>=0&&y<=h){
                postInvalidate();
                setCurrentProgress(y);
            }
            else
                y = oldY;
            return true;
        }
    }


    public void drawBgShape(Canvas canvas ,int radius, int left, int top , int right , int bottom){

        int[] colors = SkinManager.getGradientColor(context);

        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

        shape.setShape(GradientDrawable.RECTANGLE);  //矩形
        shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);  //线性渐变
        setCornerRadii(shape,radius,radius,radius,radius);

        Rect rect = new Rect(left,top,right,bottom);
        shape.setBounds(rect);
        shape.draw(canvas);
    }

    protected void setCornerRadii(GradientDrawable shape, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // GradientDrawable reads the array as x,y radius pairs for top-left, top-right,
        // bottom-right and bottom-left, so each argument sets one corner.
        shape.setCornerRadii(new float[]{topLeft,topLeft,topRight,topRight,bottomRight,bottomRight,bottomLeft,bottomLeft});
    }

    /**
     * Receives the clamped progress and the current maximum from setHeightByProgress, which runs
     * on release and tap but not during a drag.
     */
    public interface ProgressChangeListener{
        void onChange(View view, int progress, int maxProgress);
    }
}
