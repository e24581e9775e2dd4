/*
 * Shows a centered modal dialog with a message placed into the swiss_dialog_message format string.
 * The Dialog is built lazily on the first show() and reused after that, so a message changed after
 * that first call is not shown. Calling dismiss() before any show() does nothing.
 */
package com.solvifen.swiss.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solvifen.swiss.R;

/**
 * 弹出自定义Dialog
 */
public class DelayTestDialog {

    private Dialog dialog;
    private Window window;
    private boolean cancelableOnTouchOutside = false;//点击外部不能关闭
    protected Context context;
    protected String message;

    public DelayTestDialog(Context context, String message){
        this.context = context;
        this.message = message;
    }

    private View inflateView(LayoutInflater inflater) {

        //加载布局文件
        View dialogView = inflater.inflate(R.layout.dialog_delay_test, null);
        //初始化控件
        TextView messageView = dialogView.findViewById(R.id.swiss_dialog_message);
        messageView.setText(String.format(context.getString(R.string.swiss_dialog_message), message));
        return dialogView;
    }
    private DelayTestDialog createDialog() {

        View view = inflateView(LayoutInflater.from(context));

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        // The window comes from the newly created dialog, and its decor padding is zeroed so the
        // layout is not inset by the default window padding.
        window = dialog.getWindow();

        //设置属性
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.CENTER);

        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);//点击外部不能关闭

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes Back key events with a repeat count of zero, which covers the first
                // press and its release, so Back does not cancel the dialog. Touches outside are
                // also ignored, which leaves dismiss() as the way to close it.
                return keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0;
            }
        });
        return this;
    }

    public void show() {
        if (dialog == null) createDialog();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

}
