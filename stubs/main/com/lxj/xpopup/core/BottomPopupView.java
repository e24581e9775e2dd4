/*
 * Stand-in for XPopup's BottomPopupView (not served by any registry here): a popup at the bottom
 * of the screen that, when dragging is enabled, follows a downward drag and closes once dragged
 * past a third of its height.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;

public abstract class BottomPopupView extends BasePopupView {

    private float downY;

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableDrag) {
            return super.onTouchEvent(event);
        }
        float dy = Math.max(0, event.getRawY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                setTranslationY(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setTranslationY(0);
                if (dy > getHeight() / 3f) {
                    dismiss();
                }
                break;
        }
        return true;
    }
}
