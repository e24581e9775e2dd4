/*
 * Draws a microphone bitmap at the view centre with expanding, fading rings behind it and up to
 * five level bars over it. start sets mIsRunning and runs mCreateCircle, which adds a Circle about
 * every mSpeed ms and reposts itself while running; onDraw ages rings by wall-clock time, drops
 * expired ones and keeps redrawing every 20 ms while any remain. addVoice turns a four-value level
 * frame into voiceCount only while running. Touch handling, when isCanTouch allows it, starts on a
 * press inside the icon square and stops on release, cancel or sliding outside, notifying the
 * LongTouchListener.
 */
package com.dormerio.swiss.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.dormerio.swiss.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyWhiteVoiceView extends View {

    /**
     * Callbacks fired from onTouchEvent when a touch session begins or ends.
     */
    public interface LongTouchListener{

        public void onStart();
        public void onStop();

    }

    private Context context;
    private Bitmap centerBP;
    private Paint paintMP;

    private Paint paint_line;
    private LongTouchListener listener;
    /**
     * A ring whose look depends only on the time since it was built, so no per-frame state is
     * stored.
     */
    private class Circle {
        private long mCreateTime;
        public Circle() {
            mCreateTime = System.currentTimeMillis();
        }
        public int getAlpha() {
            // Elapsed fraction of mDuration; e.g. 1500 ms of 3000 gives 0.5, which with the linear
            // interpolator yields alpha 127 and a radius halfway between mInitialRadius and
            // mMaxRadius.
            float percent = (System.currentTimeMillis() - mCreateTime) * 1.0f / mDuration;
            return (int) (255 * (1.0f - mInterpolator.getInterpolation(percent)));
        }
        public float getCurrentRadius() {
            float percent = (System.currentTimeMillis() - mCreateTime) * 1.0f / mDuration;
            return mInitialRadius + mInterpolator.getInterpolation(percent) * (mMaxRadius - mInitialRadius);
        }
    }
    private boolean mIsRunning;
    // 创建一个圈的时间间隔
    private int mSpeed = 1000;


    // 画笔
    private Paint mPaint;

    // 圆圈集合
    private List<Circle> mCircleList = new ArrayList<>();

    // 最后一个圈圈创建时间
    private long mLastCreateTime;

    // 辉光效果持续时间
    private long mDuration = 3000;

    // 圆圈初始半径
    private float mInitialRadius ;

    // 圈圈最大半径
    private float mMaxRadius;
    private float mMaxRadiusRate = 0.85f;
    private boolean mMaxRadiusSet;

    // 差值器
    private Interpolator mInterpolator = new LinearInterpolator();


    private String TAG ="VoiceView";

    public MyWhiteVoiceView(Context context) {
        this(context, null);
    }

    public MyWhiteVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        centerBP = BitmapFactory.decodeResource(context.getResources(), R.mipmap.mic_logo_white);

        // Integer division: rings start at a quarter of the icon width. This and the bar stroke
        // width are set once here from the first bitmap and are not recomputed when setCountDownBg
        // or setMicBg swap it.
        mInitialRadius = centerBP.getWidth()/4;

        paintMP = new Paint();
        paintMP.setAntiAlias(true);

        paint_line = new Paint();
        paint_line.setAntiAlias(true);
        paint_line.setColor(context.getResources().getColor(R.color.white_color_voice));
        // Bar thickness, which onDraw also uses as the gap between bars; a 150 px icon gives 6 px.
        paint_line.setStrokeWidth(centerBP.getWidth()/25);
        //设置线段头尾样式
        paint_line.setStrokeCap(Paint.Cap.ROUND);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint .setColor(context.getResources().getColor(R.color.white_color_red));
        setStyle(Paint.Style.FILL);
    }

    public void setStyle(Paint.Style mStyle) {
        mPaint.setStyle(mStyle);
    }

    public void addVoice(float[] highestLowest){
        // When stopped, a frame only clears the bars.
        if (!mIsRunning){
            voiceCount = 0;
            invalidate();
            return;
        }
        float cellVoiceHeight;
        // Each channel's level is half the spread between its first and second values; the two are
        // averaged and scaled by ten. Example: {0.6, -0.2, 0.4, 0.0} gives 0.4 and 0.2, average
        // 0.3, so 3.0 and voiceCount 2; zero or below gives no bars, above 8 gives five.
        float leftLevel = (highestLowest[0] - highestLowest[1])/2;
        float rightLevel = (highestLowest[2] - highestLowest[3])/2;
        cellVoiceHeight = (leftLevel + rightLevel)/2*10;
        if (cellVoiceHeight<=0){voiceCount = 0;}
        else if (cellVoiceHeight>0 && cellVoiceHeight<=2){voiceCount = 1;}
        else if (cellVoiceHeight>2 && cellVoiceHeight<=4){voiceCount = 2;}
        else if (cellVoiceHeight>4 && cellVoiceHeight<=6){voiceCount = 3;}
        else if (cellVoiceHeight>6 && cellVoiceHeight<=8){voiceCount = 4;
        }else{voiceCount = 5;}
        // invalidate must run on the UI thread, so addVoice must be called there too.
        invalidate();

        System.out.println("MyWhiteVoiceView addVoice:"+cellVoiceHeight);
    }
    public boolean isRunning(){
        return mIsRunning;
    }
    public void setCountDownBg(){
        centerBP = BitmapFactory.decodeResource(context.getResources(), R.mipmap.mic_bg_white);
        invalidate();
    }
    public void setMicBg(){
        centerBP = BitmapFactory.decodeResource(context.getResources(), R.mipmap.mic_logo_white);
        invalidate();
    }

    /**
     * 获取View大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 获取圈圈最终半径（外圈的半径）
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Nothing in this class sets this flag, so the max radius is always recomputed as 0.85 of
        // half the smaller side on every size change.
        if (!mMaxRadiusSet) {
            // Example: a 400 x 600 view gives 400 * 0.85 / 2 = 170.
            mMaxRadius = Math.min(w, h) * mMaxRadiusRate / 2;
        }
    }

    /**
     * Read only in onSizeChanged, so a new rate applies from the next size change.
     */
    public void setMaxRadiusRate(float maxRadiusRate) {
        mMaxRadiusRate = maxRadiusRate;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * Number of level bars drawn, 0 to 5; reset by start, stop and any addVoice made while
     * stopped.
     */
    private int voiceCount = 0;
    /**
     * 开始--开麦
     */
    public void start() {
        // The guard keeps a second start from launching another creation chain while one runs; run
        // is called directly so the first ring appears at once.
        if (!mIsRunning){
            voiceCount = 0;
            mIsRunning = true;
            mCreateCircle.run();
        }

    }

    /**
     * 停止--关麦
     */
    public void stop() {
        // Only clears the flag: mCreateCircle ends at its next tick, and existing rings keep
        // fading because onDraw keeps redrawing while any remain.
        voiceCount = 0;
        mIsRunning = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // 不断的去更新圈圈，让它动起来
        Iterator<Circle> iterator = mCircleList.iterator();
        while (iterator.hasNext()) {
            Circle circle = iterator.next();
            // Expired rings are removed here rather than by a timer, through the iterator so
            // removal during traversal is allowed.
            if (System.currentTimeMillis() - circle.mCreateTime < mDuration) {
                mPaint.setAlpha(circle.getAlpha());
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, circle.getCurrentRadius(), mPaint);
            } else {
                // 不在显示的移除掉
                iterator.remove();
            }
        }

        // 画mic
        Matrix matrixMP = new Matrix();
        // Shift by half the bitmap size so its centre lands on the view centre.
        matrixMP.preTranslate(getWidth() / 2 - centerBP.getWidth() / 2, getHeight() / 2 - centerBP.getHeight() / 2);
        canvas.drawBitmap(centerBP, matrixMP, paintMP);

        // This self-scheduled redraw is what animates the rings; once the list is empty, redraws
        // come only from other calls.
        if (mCircleList.size() > 0) {
            // 每隔20ms刷新一次
            postInvalidateDelayed(20);
        }

        // Bars stack upward from a sixth of the icon width below centre, one stroke width apart.
        // With a 150 px icon: stroke 6, length 30, bar 0 at centre + 19, bar 1 at centre + 7.
        float paintLineY = getHeight() / 2 + centerBP.getWidth() / 6;

        float paintSpace = paint_line.getStrokeWidth();
        for (int i = 0; i < voiceCount; i++) {
            float drawLineY = paintLineY - paintSpace - (i*2*paintSpace);
            int length = centerBP.getWidth()/5;
            canvas.drawLine(getWidth() / 2 - length/2, drawLineY, getWidth() / 2 + length/2, drawLineY, paint_line);
        }


    }

    /**
     * 创建圈圈
     */
    private void newCircle() {
        long createTime = System.currentTimeMillis();
        // 每隔mSpeed毫秒创建一个新的圈
        if (createTime - mLastCreateTime < mSpeed) {
            return;
        }
        Circle circle = new Circle();
        mCircleList.add(circle);
        // 通知重绘
        invalidate();
        mLastCreateTime = createTime;
    }

    /**
     * 设置差值器
     */
    public void setInterpolator(Interpolator interpolator) {
        // A null interpolator falls back to linear so Circle always has one to call.
        mInterpolator = interpolator;
        if (mInterpolator == null) {
            mInterpolator = new LinearInterpolator();
        }
    }

    /**
     * 循环创建圈圈的任务
     */
    private Runnable mCreateCircle = new Runnable() {
        @Override
        public void run() {
            // Checked on each tick, so after stop the chain ends at its next delayed run.
            if (mIsRunning) {
                newCircle();
                // 递归调用新建
                postDelayed(mCreateCircle, mSpeed);
            }
        }
    };


    private boolean isCanTouch = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false declines the gesture, so no later events of it reach this view.
        if(!isCanTouch)
        {
            return false;
        }

        int xTouchInView = (int) event.getX();
        int yTouchInView = (int) event.getY();

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        int axisX = viewWidth / 2;
        int axisY = viewHeight / 2;

        // The hit area is a square one icon width wide around the view centre, as tested by
        // bOutsideIcon.
        int iconSize = centerBP.getWidth();

        int radius = iconSize / 2;

        switch (event.getAction()){
            case android.view.MotionEvent.ACTION_DOWN:

                // A press outside the icon starts nothing, yet the return true below still claims
                // the gesture.
                if ((bOutsideIcon(xTouchInView,yTouchInView,axisX,axisY,radius))){
                    break;
                }

                if (listener!=null){
                    listener.onStart();
                }

                start();

                break;
            case android.view.MotionEvent.ACTION_UP:


                // onStop is skipped when no session is running.
                if (mIsRunning){
                    if (listener!=null)
                        listener.onStop();
                    stop();
                }


                break;
            case android.view.MotionEvent.ACTION_MOVE:
                System.out.println(TAG+"ACTION_MOVE");


                // Sliding outside the icon square ends the session as a release would.
                if(bOutsideIcon(xTouchInView,yTouchInView,axisX,axisY,radius)){

                    System.out.println(TAG+"ACTION_MOVE2");

                    if (listener!=null)
                        listener.onStop();

                    stop();
                }


                break;
            case android.view.MotionEvent.ACTION_CANCEL:
                if (listener!=null)
                    listener.onStop();

                stop();
                break;
        }
        // Returning true keeps the later move, up and cancel events of this gesture coming to this
        // view.
        return true;
    }

    public void setListener(LongTouchListener listener) {
        this.listener = listener;
    }

    private boolean bOutsideIcon(int xTouchInView, int yTouchInView, int axisX, int axisY, int radius){
        // Axis-aligned square test rather than a circle, so a touch near a corner of the square
        // still counts as inside.
        return xTouchInView < axisX - radius || xTouchInView > axisX + radius
                || yTouchInView < axisY - radius || yTouchInView > axisY + radius;
    }
}
