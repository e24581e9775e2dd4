/*
 * Stand-in for XPopup's popup base (com.lxj.xpopup.core, not served by any registry here): a
 * FrameLayout that, on show(), inflates the subclass's layout (getImplLayoutId) into itself, runs
 * onCreate and shows itself in a plain Dialog placed at getGravity(); dismiss() closes it. Both
 * may be called from any thread: the work runs on the main thread.
 */
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean dismissOnBackPressed = true;
    private boolean dismissOnTouchOutside = true;
    protected boolean enableDrag = true;
    private Dialog dialog;

    public BasePopupView(Context context) {
        super(context);
    }

    protected abstract int getImplLayoutId();

    protected abstract int getGravity();

    protected void onCreate() {
    }

    public void setOptions(boolean backPressed, boolean touchOutside, boolean drag) {
        dismissOnBackPressed = backPressed;
        dismissOnTouchOutside = touchOutside;
        enableDrag = drag;
    }

    public BasePopupView show() {
        onMain(() -> {
            if (dialog != null) {
                return;
            }
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            onCreate();
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            dialog.setCancelable(dismissOnBackPressed);
            dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(getGravity());
            dialog.show();
        });
        return this;
    }

    public void dismiss() {
        onMain(() -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }
}
