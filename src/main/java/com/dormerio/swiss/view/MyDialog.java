/*
 * Shows an AlertDialog with an optional title and message taken from string resource ids, a
 * confirm button and an optional cancel button, and reports clicks and dismissal through a
 * PositiveClickListener. The factory methods write the static state and return a new instance;
 * onCreateDialog reads that state to build the dialog, and onResume recolors the buttons after the
 * dialog is shown.
 */
package com.dormerio.swiss.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;

import com.dormerio.swiss.R;

/**
 * The title, content, flag and listener are static, so every instance shows whatever shareInstance
 * or setInfo set most recently. Nothing is kept in arguments, so a dialog recreated by the system
 * shows the current static values; after the process was killed there is no listener, and its
 * buttons and dismissal only close it.
 */
public class MyDialog extends DialogFragment {

    //标题
    private static int title = 0;
    /**
     * A value of 0 means no resource, and onCreateDialog then skips the message or title.
     */
    private static int content = 0;
    /**
     * The three-argument factory leaves this as it is, so after a call that passed false, later
     * dialogs made that way also hide the cancel button.
     */
    private static boolean isShowCancel=true;
    private static PositiveClickListener positiveClickListener;

    public static MyDialog shareInstance(int title, int content, PositiveClickListener positiveClickListener) {
        MyDialog.title = title;
        MyDialog.content = content;
        MyDialog.positiveClickListener = positiveClickListener;
        return new MyDialog();

    }
    public static MyDialog shareInstance(int title, int content,boolean isShowCancel, PositiveClickListener positiveClickListener) {
        MyDialog.title = title;
        MyDialog.content = content;
        MyDialog.positiveClickListener = positiveClickListener;
        MyDialog.isShowCancel=isShowCancel;
        return new MyDialog();

    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs after either button too, so a confirm click calls onPositiveClick and then
        // onDismiss.
        if (positiveClickListener != null)
            positiveClickListener.onDismiss();
        super.onDismiss(dialog);
    }

    public void setPositiveClickListener(PositiveClickListener positiveClickListener) {
        MyDialog.positiveClickListener = positiveClickListener;
    }

    private AlertDialog.Builder builder;

    /**
     * Null until onCreateDialog has run.
     */
    public AlertDialog.Builder getBuilder() {
        return this.builder;
    }

    /**
     * Only affects dialogs whose onCreateDialog runs after this call.
     */
    public void setInfo(int title, int content) {
        MyDialog.title = title;
        MyDialog.content = content;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        if (content != 0)
            builder.setMessage(content);
        if (title != 0)
            builder.setTitle(title);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positiveClickListener != null)
                    positiveClickListener.onPositiveClick();
            }
        });
        if (isShowCancel){
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveClickListener != null)
                        positiveClickListener.onNegativeClick();
                }
            });
        }
        // The back key or an outside touch can close the dialog, which calls onDismiss without
        // either click callback.
        setCancelable(true);
        return builder.create();
    }

    @Override
    public void onResume() {
        // The buttons exist only once the dialog is shown, so they are recolored here and not in
        // onCreateDialog.
        super.onResume();
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
    }

    public interface PositiveClickListener {
        void onPositiveClick();

        void onNegativeClick();
        void onDismiss();
    }
}
