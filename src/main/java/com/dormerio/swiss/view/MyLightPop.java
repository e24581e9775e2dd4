/*
 * Lets the user choose a device light mode (twinkle, breathing or off) from a full-screen popup.
 * Each choice is applied through SWDeviceManager, shown in the TextView passed in and saved as an
 * index under "LightMode". The constructor restores the saved mode, show builds a new popup on
 * each call, and dismiss needs show to have run first.
 */
package com.dormerio.swiss.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormerio.library.SharedPreferencesInfo;
import com.dormerio.swiss.R;
import com.solvifen.swiss.provide.SWDeviceManager;
import com.solvifen.swiss.provide.enums.LightState;

public class MyLightPop {
    private PopupWindow popupWindow;
    private Context context;
    /**
     * Screen size in pixels from the display metrics; the popup uses it to cover the whole screen.
     */
    private int width;
    private int height;
    private TextView tv_l0;
    private TextView tv_l1;
    private TextView tv_l2;
    private TextView tv_light_value;
    private PopupWindow pop_rename;
    private TextView tv_cancel;
    private SharedPreferencesInfo preferencesInfo;

    public MyLightPop(Context context, TextView textView, SharedPreferencesInfo preferencesInfo) {
        this.context = context;
        this.preferencesInfo = preferencesInfo;
        tv_light_value = textView;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // Applies the saved mode when the object is built, so the device and its label agree
        // before the popup is ever shown.
        setDefault();
    }

    private void setDefault() {
        // The stored index maps 0 to twinkle, 1 to breathing and 2 to off, matching the values the
        // click handlers save; any other value leaves both the device and the label unchanged.
        switch (preferencesInfo.LoadInt("LightMode")) {
            case 0:
                SWDeviceManager.getInstance().setLightState(LightState.TWINKLE);
                tv_light_value.setText(R.string.light_mode_twinkle);
                break;
            case 1:
                SWDeviceManager.getInstance().setLightState(LightState.BREATHING);
                tv_light_value.setText(R.string.light_mode_breath);
                break;
            case 2:
                SWDeviceManager.getInstance().setLightState(LightState.CLOSE);
                tv_light_value.setText(R.string.light_mode_close);
                break;
            default:
                break;
        }
    }

    public void show() {
        // The layout is inflated again on each show, so the option views and popupWindow are
        // replaced on every call.
        View popView = LayoutInflater.from(context).inflate(R.layout.pop_light, null);
        tv_l0 = popView.findViewById(R.id.tv_l0);
        tv_l1 = popView.findViewById(R.id.tv_l1);
        tv_l2 = popView.findViewById(R.id.tv_l2);
        tv_cancel = popView.findViewById(R.id.tv_cancel);
        addClickListener();
        // The last argument makes the popup focusable, and its size is the full screen measured in
        // the constructor.
        popupWindow = new PopupWindow(popView, width, height, true);
        popupWindow.setOutsideTouchable(false);
        // The context must be an Activity, because its window's decor view anchors the popup; any
        // other context makes this cast throw ClassCastException.
        Activity activity = (Activity) context;
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        // popupWindow is null until show has run, so calling this first throws
        // NullPointerException.
        popupWindow.dismiss();
    }

    private void addClickListener() {
        tv_l0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each option closes the popup, applies the state, updates the label and saves the
                // index that setDefault reads back; for example, tapping breathing saves 1.
                dismiss();
                SWDeviceManager.getInstance().setLightState(LightState.TWINKLE);
                tv_light_value.setText(R.string.light_mode_twinkle);
                preferencesInfo.SaveInt("LightMode", 0);
            }
        });
        tv_l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                SWDeviceManager.getInstance().setLightState(LightState.BREATHING);
                tv_light_value.setText(R.string.light_mode_breath);
                preferencesInfo.SaveInt("LightMode", 1);
            }
        });
        tv_l2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                SWDeviceManager.getInstance().setLightState(LightState.CLOSE);
                tv_light_value.setText(R.string.light_mode_close);
                preferencesInfo.SaveInt("LightMode", 2);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the popup and leaves the mode, label and saved value as they were.
                dismiss();
            }
        });
    }
}
