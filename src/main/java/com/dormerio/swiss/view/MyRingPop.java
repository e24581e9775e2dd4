/*
 * Offers a full-screen choice to turn the device's snap devocal feature on or off, and shows the
 * result in a label owned by the caller. The choice is stored as the RingMode preference. The
 * constructor reads it, updates the label and sends the matching State to the SWDeviceManager
 * singleton, so the device is synced each time the popup is created. Picking an option dismisses
 * the popup, sends the new state, updates the label and saves the choice.
 */
package com.dormerio.swiss.view;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormerio.library.SharedPreferencesInfo;
import com.dormerio.swiss.R;
import com.dormerio.swiss.skin.SkinManager;
import com.solvifen.swiss.provide.SWDeviceManager;
import com.solvifen.swiss.provide.enums.State;

import java.util.ArrayList;
import java.util.List;

public class MyRingPop {
    private Context context;
    private PopupWindow popupWindow;
    private PopupWindow pop_rename;
    private int width;
    private int height;
    private LinearLayout ll_big;
    private TextView tv_l0;
    private TextView tv_l1;
    private TextView tv_l2;
    private TextView tv_cancel;

    /**
     * Preference store supplied by the caller, holding the RingMode flag this popup reads and
     * writes.
     */
    private SharedPreferencesInfo preferencesInfo;
    /**
     * Caller's label, rewritten whenever the mode is applied so it shows the last state sent to
     * the device.
     */
    private TextView tv_ring;

    public MyRingPop(Context context, TextView tv_ring,SharedPreferencesInfo preferencesInfo) {
        this.context = context;
        this.preferencesInfo = preferencesInfo;
        this.tv_ring = tv_ring;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        initPop();
        setDefault();
    }

    private void setDefault(){
        // Runs after initPop on every construction, so the device state is resent from the stored
        // flag even if the popup is never shown.
        boolean isOpen = preferencesInfo.LoadBoolean("RingMode");
        if (isOpen){
            tv_ring.setText(R.string.ring_open);
            SWDeviceManager.getInstance().setSnapDevocal(State.OPEN);
        }else {
            tv_ring.setText(R.string.ring_close);
            SWDeviceManager.getInstance().setSnapDevocal(State.CLOSE);
        }
    }


    /**
     * The cancel button and every TextView child of ll_big take the skin's text colour, and the
     * other children, used as separators, take the line colour.
     */
    public void setSkin(){
        List<TextView> textViews = new ArrayList<>();
        textViews.add(tv_cancel);
        for (int i=0;i<ll_big.getChildCount();i++){
            View view = ll_big.getChildAt(i);
            if (view instanceof TextView)
                textViews.add((TextView)view);
            else {
                SkinManager.setBackgroundImage(context,view,R.color.black_item_line,R.color.white);
            }
        }
        SkinManager.setTextColor(context,textViews);
        SkinManager.setBackgroundImage(context,tv_cancel,R.drawable.pop_cancel_bg_black,R.drawable.pop_cancel_bg_white);
        SkinManager.setBackgroundImage(context,ll_big, R.drawable.pop_radius_bg_black,R.drawable.pop_radius_bg_white);
    }

    private void initPop(){
        View layout = LayoutInflater.from(context).inflate(R.layout.pop_ring,null);
        ll_big = layout.findViewById(R.id.ll_big);
        tv_l0 = layout.findViewById(R.id.tv_l0);
        tv_l1 = layout.findViewById(R.id.tv_l1);
        tv_cancel = layout.findViewById(R.id.tv_cancel);

        addClickListener();

        // Full-display, focusable popup that ignores outside touches, so only an option or cancel
        // closes it.
        popupWindow = new PopupWindow(layout,width,height,true);
        popupWindow.setOutsideTouchable(false);
        //设置动画
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
    }

    public void show(){
        Activity activity = (Activity) context;
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER,0,0);
    }
    public void dismiss(){
        popupWindow.dismiss();
    }

    private void addClickListener(){
        tv_l0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyRingPop.this.dismiss();
                // The device is updated before the label and preference, so the saved value
                // matches the state last sent.
                SWDeviceManager.getInstance().setSnapDevocal(State.OPEN);
                tv_ring.setText(R.string.ring_open);
                preferencesInfo.SaveBoolean("RingMode",true);
            }
        });
        tv_l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyRingPop.this.dismiss();
                SWDeviceManager.getInstance().setSnapDevocal(State.CLOSE);
                tv_ring.setText(R.string.ring_close);
                preferencesInfo.SaveBoolean("RingMode",false);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyRingPop.this.dismiss();
            }
        });
    }
}
