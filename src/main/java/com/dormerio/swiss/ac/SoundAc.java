/*
 * Shows one sound preset, chosen by the SoundType intent extra, and lets the user adjust four
 * sliders and a music mix switch that drive the connected device and the system volume. initView
 * binds the views, then initData sets slider ranges and titles and calls initControl, which
 * applies the preset row from soundArray once the UI thread reaches it. addListener routes later
 * slider changes by each view's tag. Slider 0 mirrors the system volume through VolumePresenter,
 * whose change callback and onResume both refresh it. shinChange recolors the background, the
 * texts and the switch for the current skin.
 */
package com.dormerio.swiss.ac;

import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dormerio.library.DebugUtils;
import com.dormerio.swiss.R;
import com.dormerio.swiss.sabin.VolumePresenter;
import com.dormerio.swiss.skin.SkinManager;
import com.dormerio.swiss.view.MySoundView;
import com.solvifen.swiss.provide.SWDeviceManager;
import com.solvifen.swiss.provide.enums.ANSLevel;
import com.solvifen.swiss.provide.enums.RecordMode;
import com.solvifen.swiss.provide.enums.State;

import java.util.ArrayList;
import java.util.List;

public class SoundAc extends BaseAc {


    private LinearLayout ll_bg, ll_soundViews, ll_titles;
    private MySoundView sound0;
    private MySoundView sound1;
    private MySoundView sound2;
    private MySoundView sound3;
    private TextView tv_title, tv_message;
    private AudioManager audioManager;
    private Switch switchBtn;
    private VolumePresenter volumePresenter;
    /**
     * Index into soundArray, from 0 to 3, set from the intent in initData.
     */
    private int soundType = 0;
    private String TAG = "SoundAc";
    /**
     * Lets onResume skip the first resume after onCreate, since initControl has only just queued
     * sound0's starting value.
     */
    private boolean isFirst = true;

    //60 90 1 65 1 0  default  playMusic on
    //60 90 1 0 0 0  dry
    //60 90 1 65 1 1  follow singing   playMusic on
    //60 90 1 65 0 0  accompany playMusic OFF
    private int[] array_default = {60, 90, 1, 65, 1, 0};
    private int[] array_dry = {60, 90, 1, 0, 0, 0};
    private int[] array_follow = {60, 90, 1, 65, 1, 1};
    private int[] array_accompany = {60, 90, 1, 65, 0, 0};

    /**
     * Rows follow the soundType values: 0 default, 1 dry, 2 follow singing, 3 accompany. In each
     * row, index 0 is a percentage of sound0's maximum. Indexes 1 to 3 are raw progress for sound1
     * to sound3, whose ranges initData sets to 100, 3 and 100. Index 4 is the music mix switch,
     * with 1 meaning on. A soundType outside 0 to 3 throws ArrayIndexOutOfBoundsException in
     * initControl.
     */
    private int[][] soundArray = {array_default, array_dry, array_follow, array_accompany};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        volumePresenter = new VolumePresenter(this);
        volumePresenter.setSystemVolumeChange(new VolumePresenter.SystemVolumeChange() {


            @Override
            public void onChange(boolean isAdd) {
                // Both raising and lowering just re-read the current level, so isAdd is not needed
                // here.
                updateSound0();
            }
        });
        setContentView(R.layout.ac_sound);
    }


    @Override
    protected void shinChange(String skin) {
        // Resource pairs go black then white, and SkinManager picks one for the current skin.
        SkinManager.setBackgroundImage(this, ll_bg, R.drawable.pop_radius_bg_black, R.drawable.pop_radius_bg_white);

        SkinManager.setSwitchTextColor(this, switchBtn, R.color.black_colorMainText, R.color.white_colorMainText);

        List<TextView> list = new ArrayList<>();
        list.add(tv_title);
        list.add(tv_message);

        // Every child of ll_titles is cast to TextView, so that container must hold only
        // TextViews, the labels paired with the sliders.
        for (int i = 0; i < ll_titles.getChildCount(); i++) {
            list.add((TextView) ll_titles.getChildAt(i));
        }
        SkinManager.setTextColor(this, list);

        // Skin_BLACK uses setSwitchBlack, and every other skin string uses setSwitchWhite.
        if (skin.equals(SkinManager.Skin_BLACK)) {
            setSwitchBlack(switchBtn);
        } else {
            setSwitchWhite(switchBtn);
        }
    }

    @Override
    protected void initView() {


        ll_bg = $(R.id.ll_bg);
        tv_title = $(R.id.tv_title);
        tv_message = $(R.id.tv_message);
        switchBtn = $(R.id.switchBtn);
        ll_soundViews = $(R.id.ll_soundViews);
        ll_titles = $(R.id.ll_titles);
        // The sliders are taken by position, and positions 0 to 3 are also the soundArray columns
        // that initControl applies to them.
        sound0 = (MySoundView) ll_soundViews.getChildAt(0);
        sound1 = (MySoundView) ll_soundViews.getChildAt(1);
        sound2 = (MySoundView) ll_soundViews.getChildAt(2);
        sound3 = (MySoundView) ll_soundViews.getChildAt(3);

        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Also fires for initControl's setChecked, but only when the state changes;
                // initControl sends the preset's music mix itself.
                SWDeviceManager.getInstance().setMusicMix(isChecked ? State.OPEN : State.CLOSE);
            }
        });

        // initData runs first, but the preset values it queues are applied only after addListener
        // has attached the slider listeners.
        initData();
        addListener();
    }

    public void finishClick(View view) {
        finish();
    }

    /**
     * 添加listener
     */
    private void addListener() {
        for (int i = 0; i < ll_soundViews.getChildCount(); i++) {
            // Slider i is paired with label i in ll_titles, so ll_titles needs at least as many
            // children as ll_soundViews. The label's current text is handed to the slider together
            // with the label view.
            final MySoundView soundView = (MySoundView) ll_soundViews.getChildAt(i);
            TextView label = (TextView) ll_titles.getChildAt(i);
            String message = label.getText().toString();
            soundView.setTextView(label, message);

            soundView.setListener(new MySoundView.ProgressChangeListener() {
                @Override
                public void onChange(View view, int progress, int maxProgress) {
                    // The slider's tag, not its position, picks the target. A missing or
                    // non-numeric tag throws here, and tags other than 0 to 3 are ignored.
                    int tag = Integer.parseInt(view.getTag().toString());
                    DebugUtils.Log(TAG, "tag=" + tag);
                    DebugUtils.Log(TAG, "progress=" + progress);
                    DebugUtils.Log(TAG, "maxProgress=" + maxProgress);

                    switch (tag) {
                        case 0://设置系统声音
                            // Progress is in system volume steps, because initData gave slider 0
                            // the system maximum as its range.
                            volumePresenter.setSystemVolume(progress);
                            break;
                        case 1://设置监听
                            SWDeviceManager.getInstance().setMonitor(progress);
                            break;
                        case 2://设置降噪
                            // Progress from sound2's 0 to 3 range is turned into a noise
                            // suppression level.
                            ANSLevel level = ANSLevel.valueOf(progress);
                            SWDeviceManager.getInstance().setAns(level);
                            break;
                        case 3://设置混响
                            SWDeviceManager.getInstance().setReverber(progress);
                            break;
                    }
                }
            });
        }
    }


    /**
     * Applies one preset row to the sliders, the music switch and the device. For example, with a
     * system maximum of 15 and the default row, integer arithmetic gives progress0 = 15 * 60 / 100
     * = 9. sound1 then gets 90, sound2 gets 1, sound3 gets 65, and the switch is turned on.
     */
    private void initControl(final int soundType) {
        final int[] array = soundArray[soundType];

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int progress0=(sound0.getMaxProgress()*array[0])/100;
                sound0.setHeightByProgress(progress0);
                sound1.setHeightByProgress(array[1]);
                sound2.setHeightByProgress(array[2]);
                sound3.setHeightByProgress(array[3]);
                boolean music = (array[4] == 1);
                switchBtn.setChecked(music);
                // A new switch already shows off, so setChecked alone may send nothing.
                SWDeviceManager.getInstance().setMusicMix(music ? State.OPEN : State.CLOSE);
                int wetFormat = array[5];
                // AGC is opened for every preset before the record mode is chosen.
                SWDeviceManager.getInstance().setAgc(State.OPEN);

                switch (soundType) {
                    case 0:     //  default
                        SWDeviceManager.getInstance().setRecordMode(RecordMode.NORMAL_CLOSE);
                        break;
                    case 1:     //dry
                        SWDeviceManager.getInstance().setRecordMode(RecordMode.DRY_CLOSE);
                        break;
                    case 2:     //follow singing
                        SWDeviceManager.getInstance().setRecordMode(RecordMode.SING_ALONG_OPEN);
                        break;
                    case 3:     //accompany
                        SWDeviceManager.getInstance().setRecordMode(RecordMode.CANTATA_CLOSE);
                        break;

                }
            }
        };

        // Posting to sound3 defers the work to a later turn of the UI thread, after initView has
        // returned and addListener has attached the slider listeners.
        sound3.post(runnable);
    }



    private void initData() {
        // Ranges are set before any progress is applied. sound0's range is the system volume
        // maximum, so its progress equals a volume index.
        sound0.setMaxProgress(volumePresenter.getMaxSystemVolume());
        sound1.setMaxProgress(100);
        sound2.setMaxProgress(3);
        sound3.setMaxProgress(100);
        // Falls back to 0, the default preset, when the extra is missing.
        soundType = getIntent().getIntExtra("SoundType", 0);
        initControl(soundType);
        switch (soundType) {
            case 0:     //normal
                tv_title.setText(R.string.sound_default);
                tv_message.setText(R.string.sound_default_message);
                break;
            case 1:     //dry
                tv_title.setText(R.string.sound_dry);
                tv_message.setText(R.string.sound_dry_message);
                break;
            case 2:     //follow singing
                tv_title.setText(R.string.sound_follow_singing);
                tv_message.setText(R.string.sound_follow_singing_message);

                break;
            case 3:     //accompany

                tv_title.setText(R.string.sound_accompany);
                tv_message.setText(R.string.sound_accompany_message);

                break;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes resync sound0 with the system volume, which may have changed while the
        // screen was hidden.
        if (isFirst) {
            isFirst = false;
        } else {
            updateSound0();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the VolumePresenter set up in onCreate.
        volumePresenter.unregisterVolumeChangeReceiver();
    }

    private void updateSound0() {
        int systemVolume = volumePresenter.getSystemVolume();
        DebugUtils.Log(TAG, "systemVolume" + systemVolume);
        // The raw volume index is used directly, without the percentage scaling in initControl,
        // because sound0's maximum is the system maximum.
        sound0.setHeightByProgress(systemVolume);
    }

    @Override
    public void finish() {
        // Every exit, including finishClick, goes through here, so the bottom slide animations
        // always replace the default transition.
        super.finish();
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }


    /**
     * The checked state is listed first, and the empty state set comes last as the fallback for
     * every other state. This method is used for every skin except Skin_BLACK.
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
     * Same structure as setSwitchWhite, with its own thumb colours for both states; the unchecked
     * track colour is shared.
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
                    0xffFCA326,
                    0xffECCA9A,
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

}
