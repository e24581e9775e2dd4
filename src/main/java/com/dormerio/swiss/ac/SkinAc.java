/*
 * Lets the user pick between two skins with a pair of switches, and restyles its own views when
 * the skin changes. initView binds the views and wires the switch listeners. shinChange receives
 * the current skin, tints both switches and sets their checked states so that exactly one is on.
 * It also recolors the labels, the back icon and the background through SkinManager. Toggling
 * either switch, directly or through the row click handlers, reaches setSkin: young checked means
 * Skin_WITHE and mature checked means Skin_BLACK.
 */
package com.dormerio.swiss.ac;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dormerio.library.DebugUtils;
import com.dormerio.swiss.R;
import com.dormerio.swiss.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class SkinAc extends BaseAc {


    private String TAG = "SkinAc";
    private TextView tv_title, tv_young, tv_mature;
    private ImageView iv_left;
    private LinearLayout ll_big;
    private Switch switch_young, switch_mature;
    /**
     * Cleared by the first shinChange call; it guards the one-time block there.
     */
    private boolean isFirst = true;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_skin);
    }

    /**
     * 换肤
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void shinChange(String skin) {
        DebugUtils.Log(TAG, "shinChange skin:" + skin);
        // skin must be non-null because equals is called on it. Skin_BLACK leaves the young switch
        // off and the mature switch on, and any other skin string is treated as the light skin.
        // setChecked fires the listeners from addSwitchListener only when the checked state
        // actually changes.
        if (skin.equals(SkinManager.Skin_BLACK)) {  //  现在是黑夜模式
            setSwitchWhite(switch_young);
            setSwitchWhite(switch_mature);
            switch_young.setChecked(false);
            switch_mature.setChecked(true);
        } else {    // 白天模式
            setSwitchBlack(switch_young);
            setSwitchBlack(switch_mature);
            switch_young.setChecked(true);
            switch_mature.setChecked(false);
        }

        // Runs on the first call only, and isFirst is cleared before the switches are set again.
        if (isFirst) {
            isFirst = false;

            if (skin.equals(SkinManager.Skin_BLACK)) {  //  现在是黑夜模式
                switch_young.setChecked(false);
                switch_mature.setChecked(true);
            } else {    // 白天模式
                switch_young.setChecked(true);
                switch_mature.setChecked(false);
            }
        }


        List<TextView> textViews = new ArrayList<>();
        textViews.add(tv_title);
        textViews.add(tv_young);
        textViews.add(tv_mature);
        SkinManager.setTextColor(this, textViews);

        // Resource pairs are passed as black then white, and SkinManager chooses between them, so
        // the black-skin asset comes first in each call.
        SkinManager.setImageSource(this, iv_left, R.drawable.ic_back_black, R.drawable.ic_back_white);

        SkinManager.setBackgroundImage(this, ll_big, R.color.black_colorMainBg, R.color.white_colorMainBg);

    }


    /**
     * Tints the thumb and the track with two-entry ColorStateLists. The state_checked entry
     * applies while the switch is on. The empty state set matches every state, so it acts as the
     * unchecked colour only because it is listed last. This method is used here when the skin is
     * Skin_BLACK.
     */
    public void setSwitchWhite(Switch aSwitch) {
        DrawableCompat.setTintList(
            aSwitch.getThumbDrawable(),
            new ColorStateList(
                new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{},
                },
                new int[]{
                    0xffEF2A37,
                    0xffF1F1F1,
                }
            )
        );
        DrawableCompat.setTintList(
            aSwitch.getTrackDrawable(),
            new ColorStateList(
                new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{},
                },
                new int[]{
                    0x4DEF2A37,
                    0xff515151,
                }
            )
        );
    }

    /**
     * Uses the same two-state tinting as setSwitchWhite, with a different checked colour for the
     * thumb and the track and the same unchecked colours. It is used for every skin other than
     * Skin_BLACK.
     */
    public void setSwitchBlack(Switch aSwitch) {
        DrawableCompat.setTintList(
            aSwitch.getThumbDrawable(),
            new ColorStateList(
                new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{},
                },
                new int[]{
                    0xff040404,
                    0xffF1F1F1,
                }
            )
        );
        DrawableCompat.setTintList(
            aSwitch.getTrackDrawable(),
            new ColorStateList(
                new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{},
                },
                new int[]{
                    0xffED8B20,
                    0xff515151,
                }
            )
        );

    }


    /**
     * Both switches must be bound before addSwitchListener runs, and all of these views must be
     * bound before shinChange restyles them.
     */
    @Override
    protected void initView() {
        tv_title = $(R.id.tv_title);
        tv_young = $(R.id.tv_young);
        tv_mature = $(R.id.tv_mature);
        iv_left = $(R.id.iv_left);
        ll_big = $(R.id.ll_big);
        switch_young = $(R.id.switch_young);
        switch_mature = $(R.id.switch_mature);
        addSwitchListener();
        tv_title.setText(R.string.skin_title);
    }

    /**
     * init listener
     */
    private void addSwitchListener() {

        /**
         * switch_young
         */
        switch_young.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fires for user taps and for programmatic setChecked calls alike, including those
                // in shinChange and skinYoungClick.
                DebugUtils.Log(TAG, "switch_young setOnCheckedChangeListener:" + isChecked);
                skinYoungSet(isChecked);
            }
        });
        /**
         * switch_mature
         */
        switch_mature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                skinMatureSet(isChecked);
                DebugUtils.Log(TAG, "switch_young setOnCheckedChangeListener:" + isChecked);

            }
        });
    }

    /**
     * 年轻人 切换皮肤
     *
     * @param isChecked
     */
    private void skinYoungSet(boolean isChecked) {
        // Young checked picks Skin_WITHE and unchecked picks Skin_BLACK, so turning young off is
        // the same request as turning mature on.
        if (isChecked) {
            setSkin(SkinManager.Skin_WITHE);
        } else {
            setSkin(SkinManager.Skin_BLACK);
        }
    }

    /**
     * 老年人 切换皮肤
     *
     * @param isChecked
     */
    private void skinMatureSet(boolean isChecked) {
        // Mirrors skinYoungSet: mature checked picks Skin_BLACK and unchecked picks Skin_WITHE.
        if (isChecked) {
            setSkin(SkinManager.Skin_BLACK);
        } else {
            setSkin(SkinManager.Skin_WITHE);
        }

    }


    public void clickLeft(View view) {
        finish();
    }

    public void skinYoungClick(View view) {
        // Toggling goes through the switch's listener, so a tap on the row has the same effect as
        // a tap on the switch itself.
        switch_young.setChecked(!switch_young.isChecked());
    }

    public void skinMatureClick(View view) {
        switch_mature.setChecked(!switch_mature.isChecked());
    }


}
