/*
 * A circular record button: an outer LinearLayout with a round background holds one inner layout
 * sized to seven ninths of the measured size. Each tap toggles the recording state and runs a 500
 * ms scale animation on the inner layout. Starting a recording shrinks it to 40% and turns it
 * square; stopping makes it round again and grows it back to full size. Taps are ignored while an
 * animation runs, and the registered ClickListener gets the new state.
 */
package com.dormerio.swiss.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormerio.swiss.R;

public class MyRecordButton extends LinearLayout {

    private String TAG = "MyRecordButton";
    private int w,h;
    private int cw,ch;//子view的宽与高
    private LinearLayout child;
    private ImageView video_logo;
    /**
     * Flipped synchronously when an animation starts, so listeners and callers see the new state
     * before the animation finishes.
     */
    private boolean isRecording;
    /**
     * True from animation start until it ends or is cancelled; while true, taps on the view are
     * dropped.
     */
    private boolean isAnimationing = false;
    private Context context;
    private ClickListener clickListener;

    public MyRecordButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setBackground(context.getResources().getDrawable(R.drawable.round_bg_out_black));
        //设置子view居中显示
        setGravity(Gravity.CENTER);

        // This lambda is a View.OnClickListener and goes to View's own method. The one-argument
        // overload below only stores the custom ClickListener and registers no touch handling.
        setOnClickListener(view -> {
            if (isAnimationing)
                return;
            clickHandle(view);
        });
    }

    /**
     * Toggles first and notifies second, so the listener's isRecording argument is the state just
     * entered: true after a tap that starts recording.
     */
    private void clickHandle(View view){
        if (isRecording){
            stopAnimation();
        }else
            startAnimation();
        if (clickListener != null)
            clickListener.onClick(view,isRecording);
    }

    public void setOnClickListener(ClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * Toggles from code; unlike a tap it does not check isAnimationing, so calling it
     * mid-animation starts a second animation on the same child.
     */
    public void onClick(){
        clickHandle(this);
    }

    public interface ClickListener {
        void onClick(View view , boolean isRecording);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes come from the measure specs; a 90 px square gives a 70 px inner view (90*7/9 with
        // integer division).
        w = MeasureSpec.getSize(widthMeasureSpec);
        h = MeasureSpec.getSize(heightMeasureSpec);
        cw = w*7/9;
        ch = h*7/9;
        // addChild creates the inner view only on the first measure, so later size changes do not
        // resize it.
        addChild();
    }

    public void startAnimation() {
        isRecording = true;
        isAnimationing = true;
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.4f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.4f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(child, scaleX, scaleY);
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The square background is applied only when shrinking finishes; a cancelled
                // animation keeps the round one.
                child.setBackground(context.getResources().getDrawable(R.drawable.square_bg_in));
                isAnimationing = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                isAnimationing = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();
    }
    public void stopAnimation() {
        isRecording = false;
        isAnimationing = true;
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.4f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.4f, 1.0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(child, scaleX, scaleY);
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The round background comes back as soon as growing starts, so the view is round
                // for the whole expansion.
                child.setBackground(context.getResources().getDrawable(R.drawable.round_bg_in));
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAnimationing = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                isAnimationing = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();
    }

    /**
     * video_logo exists only after this runs, so hideVideoLogo and showVideoLogo need the view to
     * have been measured at least once. The logo starts hidden.
     */
    private void addChild(){
        if (child == null){
            child = new LinearLayout(context);
            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(cw,ch);
            child.setLayoutParams(childParams);
            child.setBackground(context.getResources().getDrawable(R.drawable.round_bg_in));
            child.setGravity(Gravity.CENTER);

            video_logo = new ImageView(context);
            ViewGroup.LayoutParams logoParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            video_logo.setLayoutParams(logoParams);
            video_logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            video_logo.setImageResource(R.mipmap.video_logo);
            hideVideoLogo();
            child.addView(video_logo);
            addView(child);
        }
    }

    public void hideVideoLogo(){
        video_logo.setVisibility(GONE);
    }
    public void showVideoLogo(){
        video_logo.setVisibility(VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }



}
