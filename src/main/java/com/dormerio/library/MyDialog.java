/*
 * Shows an alert dialog that cannot be cancelled, with title and message taken from string
 * resource ids and confirm and cancel buttons that report back through a PositiveClickListener.
 * Title, message and listener are static fields shared by all instances, so shareInstance, setInfo
 * and setPositiveClickListener affect whichever MyDialog builds or clicks next. Both buttons turn
 * blue once the dialog resumes.
 */
package com.dormerio.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;

public class MyDialog extends DialogFragment {

    private  static PositiveClickListener positiveClickListener;

    private android.app.AlertDialog.Builder builder;

    private static int title;
    private static int content;


    /**
     * The fragment framework needs a public no-argument constructor to recreate the fragment; all
     * settings come from the static fields.
     */
    public MyDialog(){

    }

    public static MyDialog shareInstance(int title,int content,PositiveClickListener positiveClickListener){

        MyDialog.title = title;
        MyDialog.content = content;
        MyDialog.positiveClickListener = positiveClickListener;
        return new MyDialog();
    }

    public void setPositiveClickListener(PositiveClickListener positiveClickListener) {
        this.positiveClickListener = positiveClickListener;
    }

    public android.app.AlertDialog.Builder getBuilder() {

        return builder;
    }
    public void setInfo(int title,int content){

        MyDialog.title = title;
        MyDialog.content = content;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        builder = new android.app.AlertDialog.Builder(getActivity(),R.style.DialogTheme);

        // A resource id of 0 means not set, so the message or title is simply left out.
        if (content!= 0){
            builder.setMessage(content);
        }

        builder.setNegativeButton(R.string.cancel,null);

        if (title!=0){
            builder.setTitle(title);
        }
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is read when the button is pressed, so it must be set by then; if
                // it is null, the click throws NullPointerException.
                positiveClickListener.onPositiveClick();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                positiveClickListener.onNegativeClick();
            }
        });
        // With cancelling off, neither the back key nor a tap outside closes the dialog, so the
        // user must press one of the two buttons.
        setCancelable(false);

        return builder.create();
    }

    @Override
    public void onResume() {
        // The buttons exist only once the dialog is shown, so they are coloured here rather than
        // in onCreateDialog.
        super.onResume();
        ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
    }

    public interface PositiveClickListener{

        void onPositiveClick();
        void onNegativeClick();

    }
}
