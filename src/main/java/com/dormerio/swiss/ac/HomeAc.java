/*
 * Drives the main recording screen. A swipeable curtain switches between an audio mode with a
 * level meter and a video mode with a camera preview, and a bottom menu opens panels for device
 * modes, voice effects and EQ presets. A press of the record button, or of the device's own record
 * key, must pass permission, connection, microphone and phone-call checks. It then runs a
 * three-second countdown and starts audio capture through sabinPresenter or video capture through
 * cameraView, while a background ticker shows the elapsed time; stopping hands the finished file
 * to a playback screen. On connection, a product list is fetched over HTTP and compared with the
 * device firmware version to show or hide the update badge.
 */
package com.dormerio.swiss.ac;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormerio.library.RunnableThreadPollManager;
import com.dormerio.library.UpdateNewVersion;
import com.dormerio.library.DebugUtils;
import com.dormerio.swiss.MyApp;
import com.dormerio.swiss.R;
import com.dormerio.swiss.mode.FileMode;
import com.dormerio.swiss.mode.MyContent;
import com.dormerio.swiss.mode.ProductMode;
import com.dormerio.swiss.sabin.CommentUtils;
import com.dormerio.swiss.sabin.SabinPresenter;
import com.dormerio.swiss.skin.SkinManager;
import com.dormerio.swiss.utile.MyUtils;
import com.dormerio.swiss.utile.ReceiverPhone;
import com.dormerio.swiss.view.MyDialog;
import com.dormerio.swiss.view.MyRecordButton;
import com.dormerio.swiss.view.MyVoiceView;
import com.dormerio.swiss.view.MyWhiteVoiceView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.torbelio.works.wav.FileUtil;
import com.solvifen.swiss.provide.SWDeviceManager;
import com.solvifen.swiss.provide.enums.MicPresetEQ;
import com.solvifen.swiss.provide.enums.SoundEffect;
import com.solvifen.swiss.provide.enums.SpkPresetEQ;
import com.solvifen.swiss.provide.listeren.OnEQListener;
import com.solvifen.swiss.provide.listeren.OnSwissListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.wysaid.view.CameraRecordGLSurfaceView;

public class HomeAc extends BaseAc {
    private GestureDetector gesture;
    /**
     * Static, so the connection state written by onDeviceState is not tied to one instance;
     * itemClick and recordBtnClick both refuse to act while it is false.
     */
    public static boolean isConnected = false;
    /**
     * Display names for the video filters, indexed in step with MyTouchListener.filters: the name
     * at index n is shown when filter n is applied.
     */
    private String[] filterArray;
    /**
     * Last microphone state reported by the presenter. It picks which EQ labels, icons and preset
     * enums are used, and it blocks recording and the mode and effect panels while false.
     */
    private boolean isCheckedMicrophone;
    /**
     * Target recording state. It is set true as soon as a countdown starts rather than when
     * capture begins, so navigation and mode switches are already blocked during the countdown.
     */
    private boolean isRecording;
    /**
     * True while the curtain shows the camera; decides whether recordData drives cameraView or the
     * audio presenter.
     */
    private boolean isVideo = false;
    /**
     * Set by the phone listener while a call is off hook; recordBtnClick refuses to start
     * recording while it is true.
     */
    private boolean isOnPhone = false;
    /**
     * Guard checked by audioClick and videoClick; initXAnimation sets it when its intro nudge
     * starts and clears it when the nudge ends.
     */
    private boolean isStartAnimation = false;
    /**
     * Height of fl_bottom, measured after layout. The panels slide between translationY
     * bottomHeight (hidden below) and 0 (shown).
     */
    private int bottomHeight;
    /**
     * Width of fl_curtain, measured 200 ms into initView. The curtain's x ranges from 0 (audio
     * mode) to -viewWidth (video mode).
     */
    private int viewWidth;
    private CameraRecordGLSurfaceView cameraView;
    private MyRecordButton btn_record;
    private FrameLayout fl_bottom;
    private FrameLayout fl_curtain;
    private FrameLayout fl_bigView;
    private ImageView iv_camera_switch;
    private ImageView iv_focus;
    private ImageView iv_left;
    private ImageView iv_right;
    private ImageView iv_alarm;
    private LinearLayout ll_fix;
    private LinearLayout ll_change;
    private LinearLayout ll_eq;
    private LinearLayout ll_main_view;
    private LinearLayout ll_timer;
    private LinearLayout ll_eq_all;
    private LinearLayout ll_tip;
    /**
     * Most recent missing-microphone dialog, kept so dismissNotConnectedMicDialog can close it
     * when the microphone comes back.
     */
    private MyDialog myDialog;
    private MyVoiceView myVoiceView;
    private MyWhiteVoiceView myVoiceView_white;
    private ReceiverPhone receiverPhone;
    /**
     * Currently highlighted option in each panel. The changeBtn methods unselect the stored one
     * before selecting the new one, so each panel has at most one selection.
     */
    private TextView tv_selected_fix;
    private TextView tv_selected_change;
    private TextView tv_selected_eq;
    private TextView tv_timer;
    private TextView tv_count;
    private TextView tv_title;
    private TextView tv_filter;
    private ObjectAnimator dot_animator;
    private View view_dot;
    /**
     * Output path of the current video take; recordData chooses it and skipNextPage receives it
     * once cameraView reports the recording ended.
     */
    private String videoPath;
    /**
     * Index of the selected speaker EQ preset, which is also the index of its button in ll_eq_all.
     */
    private int spkEQ;
    /**
     * Index of the selected microphone EQ preset; when it exceeds the last button it is clamped
     * before being used as a child index.
     */
    private int micEQ;
    /**
     * Product entries from the latest server response whose name matches the literal checked in
     * getW800KList. UpDateHandler reads the last firmware entry of the first one.
     */
    private List<ProductMode> W800K_List = new ArrayList<>();
    private boolean permission = false;

    private String TAG = "HomeAc";
    /**
     * Built in onCreate on the main thread, so its messages are handled there; the network
     * callback uses it to hand the version check back to the UI thread.
     */
    private UpDateHandler upDateHandler;
    /**
     * Countdown value shown in tv_count. The countdown thread decrements it once a second and
     * resets it to 3 when its loop ends.
     */
    private int count = 3;
    /**
     * Keeps the countdown thread looping. While it is true, a second press of the record button
     * cancels the countdown instead of stopping a capture.
     */
    private boolean isCount = false;
    /**
     * The running countdown thread, interrupted by stopCountDown so that it ends at once.
     */
    private Thread countThread;
    /**
     * Elapsed recording time in milliseconds, advanced by 1000 on each pass of the timer thread.
     */
    private long timerCount = 0;
    /**
     * Keeps the timer thread looping. Once it is cleared, the thread hides the timer row on its
     * way out.
     */
    private boolean isTimer = false;


    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_home);
        // Checks for a newer app build each time the screen is created.
        new UpdateNewVersion(this, "Alaya", R.mipmap.app_logo).startCheck();
        // Created here, on the main thread, so handleMessage runs on the UI thread and may touch
        // views.
        upDateHandler = new UpDateHandler(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initView() {
        fl_bigView = $(R.id.fl_bigView);
        iv_focus = $(R.id.iv_focus);
        fl_curtain = $(R.id.fl_curtain);
        ll_eq = $(R.id.ll_eq);
        ll_eq_all = $(R.id.ll_eq_all);
        ll_tip = $(R.id.ll_tip);
        iv_alarm = $(R.id.iv_alarm);
        // The width is read after a 200 ms delay because fl_curtain has no size until it has been
        // laid out, and the intro animation derives its distance from it.
        fl_curtain.postDelayed(() -> {
            viewWidth = fl_curtain.getWidth();

            initXAnimation();
        }, 200);
        //添加滤镜
        filterArray = getResources().getStringArray(R.array.filtersArray);
        view_dot = $(R.id.view_dot);
        ll_timer = $(R.id.ll_timer);
        tv_timer = $(R.id.tv_timer);
        tv_count = $(R.id.tv_count);
        tv_filter = $(R.id.tv_filter);
        btn_record = $(R.id.btn_record);
        fl_bottom = $(R.id.fl_bottom);
        // post defers the read until after layout. bottomHeight stays 0 until then, so a panel
        // animation started earlier would slide no distance.
        fl_bottom.post(() -> bottomHeight = fl_bottom.getHeight());
        ll_main_view = $(R.id.ll_main_view);
        ll_fix = $(R.id.ll_fix);
        ll_change = $(R.id.ll_change);
        myVoiceView = $(R.id.myVoiceView);
        myVoiceView_white = $(R.id.myVoiceView_white);
        cameraView = $(R.id.cameraView);
        // Fixes preview fitting and the recording size before any preview or recording starts.
        cameraSet();
        iv_left = $(R.id.iv_left);
        iv_right = $(R.id.iv_right);
        tv_title = $(R.id.tv_title);
        iv_camera_switch = $(R.id.iv_camera_switch);
        iv_right.setVisibility(View.VISIBLE);
        iv_left.setVisibility(View.VISIBLE);

        // 初始化设备状态
        setEQView();
        // The record button reports the state it is switching to. Only that target state is passed
        // on, and it is checked against permissions and device state before anything records.
        btn_record.setOnClickListener((view, shouldRecord) -> recordBtnClick(shouldRecord));
        // Registers the presenter, gesture and phone listeners. gesture must exist before any
        // touch reaches MyTouchListener, which forwards every event to it.
        addDeviceStateListener();

    }




    /**
     * Reapplies every skin-dependent color and image when the skin changes. The work is posted to
     * fl_curtain so it runs on the UI thread after pending layout.
     */
    @Override
    protected void shinChange(String currentSkin) {
        DebugUtils.Log(TAG, "SkinChange:"+currentSkin);
        fl_curtain.post(() -> {
            SkinManager.setPageBgColor(this, fl_curtain);
            SkinManager.setTextColor(this, getTextViews());
            setSkinImages();
            SkinManager.setBackgroundImage(this, btn_record, R.drawable.round_bg_out_black, R.drawable.round_bg_out_white);
            SkinManager.setComponentView(this, myVoiceView, myVoiceView_white);
            setSkinIcon();
            setEQSkinImages();
        });

    }

    /**
     * Collects the text buttons of the main menu, the mode panel and the effect panel, in that
     * order. It builds black and white top-icon lists in the same order: three menu icons, four
     * mode icons and six effect icons. Adding or reordering a button in the layout needs the
     * matching drawable inserted at the same position in both lists.
     */
    private void setSkinIcon() {
        List<TextView> textViews = new ArrayList<>();
        List<Integer> imageBlack = new ArrayList<>();
        List<Integer> imageWhite = new ArrayList<>();
        for (int i = 0; i < ll_main_view.getChildCount(); i++) {
            if (ll_main_view.getChildAt(i) instanceof TextView) {
                textViews.add((TextView) ll_main_view.getChildAt(i));
            }
        }
        imageBlack.add(R.mipmap.main_fix_black);
        imageBlack.add(R.mipmap.main_change_black);
        imageBlack.add(R.mipmap.main_eq_black);

        imageWhite.add(R.mipmap.main_fix_white);
        imageWhite.add(R.mipmap.main_change_white);
        imageWhite.add(R.mipmap.main_eq_white);
        // ll_fix and ll_change hold their option buttons in a nested LinearLayout at child 0;
        // child 1 is the close icon, as setSkinImages shows.
        LinearLayout fix = (LinearLayout) ll_fix.getChildAt(0);
        for (int i = 0; i < fix.getChildCount(); i++) {
            if (fix.getChildAt(i) instanceof TextView) {
                textViews.add((TextView) fix.getChildAt(i));
            }
        }
        imageBlack.add(R.mipmap.fix_ori_black);
        imageBlack.add(R.mipmap.fix_dry_black);
        imageBlack.add(R.mipmap.fix_follow_black);
        imageBlack.add(R.mipmap.fix_accompany_black);

        imageWhite.add(R.mipmap.fix_ori_white);
        imageWhite.add(R.mipmap.fix_dry_white);
        imageWhite.add(R.mipmap.fix_follow_white);
        imageWhite.add(R.mipmap.fix_accompany_white);
        LinearLayout change = (LinearLayout) ll_change.getChildAt(0);
        for (int i = 0; i < change.getChildCount(); i++) {
            if (change.getChildAt(i) instanceof TextView) {
                textViews.add((TextView) change.getChildAt(i));
            }
        }
        imageBlack.add(R.mipmap.change_default_black);
        imageBlack.add(R.mipmap.change_man_black);
        imageBlack.add(R.mipmap.change_women_black);
        imageBlack.add(R.mipmap.change_child_black);
        imageBlack.add(R.mipmap.change_ele_black);
        imageBlack.add(R.mipmap.change_robot_black);

        imageWhite.add(R.mipmap.change_default_white);
        imageWhite.add(R.mipmap.change_man_white);
        imageWhite.add(R.mipmap.change_women_white);
        imageWhite.add(R.mipmap.change_child_white);
        imageWhite.add(R.mipmap.change_ele_white);
        imageWhite.add(R.mipmap.change_robot_white);
        SkinManager.setTextTopDrawable(this, textViews, imageBlack, imageWhite, R.drawable.item_selector_black, R.drawable.item_selector_white);
    }

    /**
     * 设置EQ要改变的图片
     */
    private void setEQSkinImages() {
        List<TextView> textViews = new ArrayList<>();
        List<Integer> imageBlack = new ArrayList<>();
        List<Integer> imageWhite = new ArrayList<>();
        for (int i = 0; i < ll_eq_all.getChildCount(); i++) {
            if (ll_eq_all.getChildAt(i) instanceof TextView) {
                textViews.add((TextView) ll_eq_all.getChildAt(i));
            }
        }
        // The EQ row is shared between microphone and speaker presets, so its icons switch with
        // the microphone state. setEQView calls this again whenever that state changes.
        if (isCheckedMicrophone) {
            imageBlack.add(R.mipmap.eq_normal_black);
            imageBlack.add(R.mipmap.eq_allow_black);
            imageBlack.add(R.mipmap.eq_height_black);
            imageBlack.add(R.mipmap.eq_soft_black);

            imageWhite.add(R.mipmap.eq_normal_white);
            imageWhite.add(R.mipmap.eq_allow_white);
            imageWhite.add(R.mipmap.eq_height_white);
            imageWhite.add(R.mipmap.eq_soft_white);
        } else {
            imageBlack.add(R.mipmap.change_default_black);
            imageBlack.add(R.mipmap.eq_people_black);
            imageBlack.add(R.mipmap.eq_pop_black);
            imageBlack.add(R.mipmap.eq_heavy_bass_black);

            imageWhite.add(R.mipmap.change_default_white);
            imageWhite.add(R.mipmap.eq_people_white);
            imageWhite.add(R.mipmap.eq_pop_white);
            imageWhite.add(R.mipmap.eq_heavy_bass_white);
        }
        SkinManager.setTextTopDrawable(this, textViews, imageBlack, imageWhite, R.drawable.item_selector_black, R.drawable.item_selector_white);
    }

    /**
     * 设置界面要改变的图片
     */
    private void setSkinImages() {
        // Each image view is paired by list position with a black-skin and a white-skin drawable;
        // all three lists must stay the same length and order.
        List<ImageView> imageViews = new ArrayList<>();
        List<Integer> imageBlack = new ArrayList<>();
        List<Integer> imageWhite = new ArrayList<>();
        imageViews.add(iv_left);
        imageBlack.add(R.drawable.ic_menu_black);
        imageWhite.add(R.drawable.ic_menu_white);

        imageViews.add(iv_camera_switch);
        imageBlack.add(R.mipmap.camera_switch_white);
        imageWhite.add(R.mipmap.camera_switch_white);

        imageViews.add(iv_right);
        imageBlack.add(R.drawable.ic_settings_black);
        imageWhite.add(R.drawable.ic_settings_white);

        imageViews.add(iv_camera_switch);
        imageBlack.add(R.mipmap.camera_switch_black);
        imageWhite.add(R.mipmap.camera_switch_white);

        // The close icon of each panel sits at child 1 of the panel layout.
        imageViews.add((ImageView) ll_fix.getChildAt(1));
        imageBlack.add(R.mipmap.home_close_black);
        imageWhite.add(R.mipmap.home_close_white);

        imageViews.add((ImageView) ll_change.getChildAt(1));
        imageBlack.add(R.mipmap.home_close_black);
        imageWhite.add(R.mipmap.home_close_white);

        imageViews.add((ImageView) ll_eq.getChildAt(1));
        imageBlack.add(R.mipmap.home_close_black);
        imageWhite.add(R.mipmap.home_close_white);

        SkinManager.setImage(this, imageViews, imageBlack, imageWhite);
    }

    /**
     * 获取需要改变颜色的TextView
     */
    private List<TextView> getTextViews() {
        // Only direct TextView children are collected, because findTextView does not descend into
        // nested layouts. That is why the mode and effect panels pass their inner layout at child
        // 0.
        List<TextView> textViews = new ArrayList<>();
        textViews.add(tv_title);
        findTextView(ll_tip, textViews);
        findTextView(ll_main_view, textViews);
        findTextView((LinearLayout) ll_fix.getChildAt(0), textViews);
        findTextView((LinearLayout) ll_change.getChildAt(0), textViews);
        findTextView(ll_eq_all, textViews);
        return textViews;
    }

    /**
     * 从LinearLayout中找出TextView
     */
    private void findTextView(LinearLayout linearLayout, List<TextView> textViews) {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View view = linearLayout.getChildAt(i);
            if (view instanceof TextView) {
                textViews.add((TextView) view);
            }
        }
    }

    /**
     * SabinePresenter监听
     */
    private void addDeviceStateListener() {
        // When the microphone is lost, any running recording or countdown is stopped and whichever
        // of the mode or effect panel is open slides away, since both need a microphone. When it
        // returns, the missing-mic dialog is closed. Either way the EQ row is relabelled and
        // reselected for the new source.
        sabinPresenter.addMicrophoneStateChange(plugged -> {
            DebugUtils.Log(TAG, "onMicStatus:" + plugged);
            isCheckedMicrophone = plugged;
            if (!isCheckedMicrophone) {
                unexpectedStopRecording();
                if (ll_fix.getVisibility() == View.VISIBLE) {
                    dismissViewAnimation(ll_fix);
                } else if (ll_change.getVisibility() == View.VISIBLE) {
                    dismissViewAnimation(ll_change);
                }
            } else {
                dismissNotConnectedMicDialog();
            }
            setEQView();
        });
        // Device connection changes and hardware record-key presses arrive through
        // SwissListener.
        sabinPresenter.addListener(new SwissListener(), null);
        //添加手势
        gesture = new GestureDetector(this, new MySampleGesture());
        /**
         * 音量监听器
         */
        sabinPresenter.setVolumeListener(new SabinPresenter.VolumeListener() {
            @Override
            public void onVolumeListener(float[] floats) {
                DebugUtils.Log(TAG, "onVolumeListener volume:" + floats);
                // Only the black meter's visibility is checked, so every other case, including
                // video mode under the black skin, feeds the white meter.
                if (myVoiceView.getVisibility() == View.VISIBLE) {
                    myVoiceView.addVoice(floats);
                } else {
                    myVoiceView_white.addVoice(floats);
                }
            }

            @Override
            public void onVideo4AudioListener(byte[] data, long pts) {

            }
        });
        /**
         * 效果器监听
         */
        sabinPresenter.addEffectStateListener(index -> {
            DebugUtils.Log(TAG, "effectChange:" + index);
            // index is used directly as the position of the effect button inside ll_change's inner
            // layout, so the device's effect order and the button order must match.
            View view = ((LinearLayout) ll_change.getChildAt(0)).getChildAt(index);
            changeBtn_change(view);
        });
        /**
         * 均衡器监听
         */
        sabinPresenter.addEQStateListener(new OnEQListener() {
            @Override
            public void micEQChange(MicPresetEQ micPresetEQ) {
                micEQ = micPresetEQ.getValue();
                DebugUtils.Log(TAG, "micEQChange:" + micEQ);
                // Preset values past the last EQ button are clamped to that button. For example,
                // with four buttons a value of 5 selects child 3.
                if (micEQ >= ll_eq_all.getChildCount()) {
                    View view = ll_eq_all.getChildAt(ll_eq_all.getChildCount() - 1);
                    changeBtn_eq(view);
                } else {
                    View view = ll_eq_all.getChildAt(micEQ);
                    changeBtn_eq(view);
                }
            }

            @Override
            public void spkEQChange(SpkPresetEQ spkPresetEQ) {
                spkEQ = spkPresetEQ.getValue();
                DebugUtils.Log(TAG, "spkEQChange:" + spkEQ);
                // Speaker values index the row directly, without the clamp used for the
                // microphone.
                View view = ll_eq_all.getChildAt(spkEQ);
                changeBtn_eq(view);

            }
        });
        phoneStateListener();
    }

    /**
     * 监听手机通话状态
     */
    private void phoneStateListener() {
        // ReceiverPhone reports call-state changes. Going off hook sets isOnPhone and stops any
        // running recording; returning to idle clears the flag; ringing is only logged.
        receiverPhone = new ReceiverPhone();
        receiverPhone.init(getApplicationContext());
        receiverPhone.setPhoneListener(new ReceiverPhone.PhoneStateListeners() {
            @Override
            public void CallStateIdle() {
                DebugUtils.Log(TAG, "CallStateIdle");
                isOnPhone = false;
            }

            @Override
            public void CallStateOffHook() {
                isOnPhone = true;
                DebugUtils.Log(TAG, "CallStateOffHook");
                unexpectedStopRecording();

            }

            @Override
            public void CallStateRinging() {
                DebugUtils.Log(TAG, "CallStateRinging");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back starts the launcher's home screen instead of calling super, so this activity is not
        // finished.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * 相机设置
     */
    private void cameraSet() {
        // The preview fills the view, and recordings are preset to 720 by 1080.
        cameraView.setFitFullView(true);
        cameraView.presetRecordingSize(720, 1080);
    }

    /**
     * 设置EQ显示
     */
    private void setEQView() {
        // Icons are set first, since they depend on isCheckedMicrophone. Then the labels and the
        // highlighted button come from the stored preset for the current source: micEQ clamped to
        // the last button, spkEQ used as is.
        setEQSkinImages();
        if (isCheckedMicrophone) {
            setMicView();
            View v;
            if (micEQ >= ll_eq_all.getChildCount()) {
                v = ll_eq_all.getChildAt(ll_eq_all.getChildCount() - 1);
            } else {
                v = ll_eq_all.getChildAt(micEQ);
            }
            changeBtn_eq(v);
        } else {

            setNoMicView();
            View v = ll_eq_all.getChildAt(spkEQ);
            changeBtn_eq(v);
        }
    }
    /**
     * 设置MIC EQ View
     */
    private void setMicView() {
        ((TextView)ll_eq_all.getChildAt(0)).setText(R.string.eq_mic_item1);
        ((TextView)ll_eq_all.getChildAt(1)).setText(R.string.eq_mic_item2);
        ((TextView)ll_eq_all.getChildAt(2)).setText(R.string.eq_mic_item3);
        ((TextView)ll_eq_all.getChildAt(3)).setText(R.string.eq_mic_item4);
    }
    /**
     * 设置非MIC EQ View
     */
    private void setNoMicView() {
        ((TextView)ll_eq_all.getChildAt(0)).setText(R.string.eq_item1);
        ((TextView)ll_eq_all.getChildAt(1)).setText(R.string.eq_item2);
        ((TextView)ll_eq_all.getChildAt(2)).setText(R.string.eq_item3);
        ((TextView)ll_eq_all.getChildAt(3)).setText(R.string.eq_item4);
    }
    /**
     * 录音键按钮监听
     *
     * @param shouldRecord 目标录制状态
     */
    private void recordBtnClick(boolean shouldRecord) {
        // Storage and camera permissions are requested on every press. After a grant, the press is
        // refused with a dialog when no device is connected, when no microphone is attached (the
        // presenter is also told through withoutMicEvent) or during a call. Each of these dialogs
        // is passed true so it stops the button's animation. Only then does recording act on
        // shouldRecord.
        requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                getString(R.string.permission_message), new GrantedResult() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (isSuccess) {
                            if (!isConnected) {
                                showNotConnectedDialog(true);
                                return;
                            } else if (!isCheckedMicrophone) {
                                sabinPresenter.withoutMicEvent();
                                showNotConnectedMicDialog(true);
                                return;
                            } else if (isOnPhone) {
                                showOnPhoneDialog();
                                return;
                            }
                            recording(shouldRecord);
                        }
                    }
                });
    }

    /**
     * 录制
     */
    private void recording(boolean shouldRecord) {
        // With nothing recording, the target is stored and the countdown starts; it calls
        // recordData when it runs out. When already recording, the target is stored and then
        // either a countdown still running is cancelled, since nothing has been captured yet, or
        // recordData is called; with a false target recordData stops capture and opens playback.
        if (isRecording) {
            isRecording = shouldRecord;
            if (isCount) {
                stopCountDown();
                return;
            }
            recordData();
        } else {
            isRecording = shouldRecord;
            countDown();
        }
    }

    /**
     * 停止倒数秒
     */
    private void stopCountDown() {
        // In audio mode under the white skin, the meter's countdown background is swapped back.
        // Clearing isCount and interrupting the countdown thread's sleep end its loop at once.
        if (isVideo == false) {
            if (currentSkin.equals(SkinManager.Skin_WITHE)) {
                myVoiceView_white.setMicBg();
            }
        }
        isCount = false;
        countThread.interrupt();
        tv_count.setVisibility(View.GONE);

    }

    /**
     * 倒数
     */
    public void countDown() {
        // Trace from count 3: the label shows 3. Each second the thread decrements and posts an
        // update, so the label shows 2, 1, 0 and -1. On -1 the UI update stops the countdown and
        // calls recordData, about four seconds after the press.
        if (isVideo == false) {
            if (currentSkin.equals(SkinManager.Skin_WITHE)) {
                myVoiceView_white.setCountDownBg();
            }
        }
        tv_count.setVisibility(View.VISIBLE);
        tv_count.setText(count + "");
        isCount = true;
        // The loop keeps ticking until stopCountDown clears isCount on the UI thread and interrupts
        // the sleep, which ends the loop without another tick. Resetting count to 3 afterwards
        // prepares the next press.
        countThread = new Thread(() -> {
            while (isCount) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
                count--;
                stopCountDownUpdateUI();
            }
            count = 3;
        });
        countThread.start();
    }

    /**
     * 更新倒计时界面,倒数结束后开始录制
     */
    private void stopCountDownUpdateUI() {
        // Runs on the UI thread because both the label update and recordData touch views.
        // Recording begins only once count drops below zero.
        runOnUiThread(() -> {
            tv_count.setText(count + "");
            if (count < 0) {
                stopCountDown();
                recordData();
            }
        });
    }

    /**
     * 停止计时
     */
    private void stopTimer() {
        // Only clears the flag. The timer thread sees it on its next pass, then cancels the dot
        // animation and hides the timer row itself.
        isTimer = false;



    }

    /**
     * 启动计时
     */
    private void startTimer() {
        // Each pass shows the current timerCount, sleeps a second and then adds 1000. The label
        // therefore shows 0, 1000, 2000 ms and so on, formatted by CommentUtils.getTimeFromMillis.
        // The label is cleared first so the previous take's time does not show.
        tv_timer.setText("");
        timerCount = 0;
        isTimer = true;
        ll_timer.setVisibility(View.VISIBLE);
        dotAnimation();
        new Thread(() -> {
            while (isTimer) {
                runOnUiThread(() -> {
                    String countStr = CommentUtils.getTimeFromMillis(timerCount);
                    DebugUtils.Log(TAG, "countStr:" + countStr);
                    DebugUtils.Log(TAG, "countStr timerCount:" + timerCount);
                    tv_timer.setText(countStr);
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timerCount += 1000;
            }
            runOnUiThread(() -> {
                cancelDotAnimation();
                ll_timer.setVisibility(View.INVISIBLE);
                timerCount = 0;
            });

        }).start();
    }

    /**
     * 切换摄像机点击事件
     */
    public void clickSwitch(View view) {
        // Front/back camera switching acts only in video mode, where the preview runs.
        if (isVideo) {
            cameraView.switchCamera();
        }
    }

    /**
     * 点击录制键
     */
    private void recordData() {
        // Uses isRecording as the desired state: true starts capture for the current mode, false
        // stops it.
        if (isRecording) {
            if (isVideo) {
                // Each take gets a new file name under MyApp.videoPath. The elapsed-time ticker
                // starts only after cameraView reports that the recorder started.
                videoPath = MyApp.videoPath + FileUtil.createFileName() + ".mp4";
                cameraView.startRecording(videoPath, success -> {
                    DebugUtils.Log(TAG, "startRecordingOver:" + success);
                    if (success) {
                        startTimer();
                    }
                });
            } else {
                // In white-skin audio mode, the meter animation is started if it is not already
                // running.
                if (!myVoiceView_white.isRunning() && currentSkin.equals(SkinManager.Skin_WITHE)) {
                    myVoiceView_white.start();
                }
                sabinPresenter.startRecordAudio(false);
                startTimer();
            }
        } else {
            // The timer is stopped right away. For video, the playback screen opens only from
            // cameraView's end callback, after the recording has ended.
            stopTimer();
            if (isVideo) {
                cameraView.endRecording(() -> skipNextPage(VideoPlayAc.class, videoPath));
            } else {
                // The presenter's file path is read only after stopRecordAudio has returned.
                sabinPresenter.stopRecordAudio();
                String path = sabinPresenter.getFilePath();
                if (currentSkin.equals(SkinManager.Skin_WITHE)) {
                    if (myVoiceView_white.isRunning()) {
                        myVoiceView_white.stop();
                    }
                }
                skipNextPage(AudioPlayAc.class, path);
            }
        }
    }

    /**
     * 跳转到下一个页面
     */
    public void skipNextPage(Class activityClass, String path) {
        // Guards before opening playback. A missing file stops here; a file under 1000 bytes is
        // deleted; a file whose CommentUtils duration reads 00:00:00 is kept but not opened.
        // Otherwise the FileMode is passed to the target activity under the extra key FileMode.
        if (!new File(path).exists()) {
            return;
        }
        if (new File(path).length() < 1000) {
            new File(path).delete();
            return;
        }
        DebugUtils.Log(TAG, "skipNextPage new File(path).length():" + new File(path).length());
        com.dormerio.swiss.mode.FileMode fileMode = CommentUtils.getFileMode(new File(path));
        DebugUtils.Log(TAG, "skipNextPage fileMode.getTime():" + fileMode.getTime());
        if (fileMode.getTime().equals("00:00:00")) {
            return;
        }
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("FileMode", fileMode);
        startActivity(intent);
    }

    /**
     * 截图
     */
    public void cutSingleViewMap(String path, View view) {
        // Draws the view at its current size onto a bitmap prefilled with the main background
        // color, so transparent areas come out in that color, then writes it as PNG to path. A
        // view with zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(getResources().getColor(R.color.colorMainBg));
        view.draw(canvas);
        File file = new File(path);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Flush and close run only when the stream opened; a failed open is only logged.
        if (fos != null) {
            try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 音频切换点击事件
     */
    public void audioClick(View view) {
        // Ignored while recording. Switching back to audio stops the preview through showAudioView
        // and snaps the curtain to x 0 without animation.
        if (isRecording) {
            return;
        }
        if (isStartAnimation) {
            return;
        }
        if (isVideo) {
            showAudioView();
            fl_curtain.setX(0);
        }
    }

    /**
     * 视频切换点击事件
     */
    public void videoClick(View view) {
        if (isRecording) {
            return;
        }
        if (isStartAnimation) {
            return;
        }
        // Video needs camera and storage permission. After a grant, and only when not already in
        // video mode, the preview resumes, fl_bigView starts routing touches to MyTouchListener
        // for swipes, taps and filters, and the curtain snaps to -viewWidth.
        requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                getString(R.string.permission_message), new GrantedResult() {
                    @Override
                    public void onResult(boolean success) {
                        if (success && !isVideo) {
                            if (cameraView != null) {
                                cameraView.resumePreview();
                            }
                            fl_bigView.setOnTouchListener(myTouchListener);
                            showVideoView();
                            fl_curtain.setX(-viewWidth);
                        }
                    }
                });
    }

    /**
     * 显示音频界面
     */
    private void showAudioView() {
        isVideo = false;
        if (cameraView != null) {
            cameraView.stopPreview();
        }
        // Only the meter matching the current skin is made visible.
        if (currentSkin.equals(SkinManager.Skin_BLACK)) {
            myVoiceView.setVisibility(View.VISIBLE);
        } else {
            myVoiceView_white.setVisibility(View.VISIBLE);
        }
        iv_camera_switch.setVisibility(View.INVISIBLE);
        btn_record.hideVideoLogo();
        FrameLayout parent = (FrameLayout) ll_tip.getParent();
        // Centers ll_tip in its parent. For example, a parent 1080 wide and a tip 300 wide give x
        // = 390.
        ll_tip.setX((parent.getWidth() - ll_tip.getWidth()) / 2);
    }

    /**
     * 显示视频界面
     */
    private void showVideoView() {
        isVideo = true;
        if (currentSkin.equals(SkinManager.Skin_BLACK)) {
            myVoiceView.setVisibility(View.INVISIBLE);
        } else {
            myVoiceView_white.setVisibility(View.INVISIBLE);
        }
        iv_camera_switch.setVisibility(View.VISIBLE);
        btn_record.showVideoLogo();
        FrameLayout parent = (FrameLayout) ll_tip.getParent();
        // Shifts ll_tip a third of its width left of center. With 1080 and 300 that is 390 - 100 =
        // 290, the same offset a full swipe applies in onScroll.
        ll_tip.setX((parent.getWidth() - ll_tip.getWidth()) / 2 - ll_tip.getWidth() / 3);
    }

    /**
     * 意外停止录制
     */
    private void unexpectedStopRecording() {
        // Does nothing unless recording, which includes a countdown in progress. It shows the
        // dialog for a lost device or microphone, stops the button animation, and calls
        // recording(false), which cancels a countdown or stops capture and opens playback.
        if (isRecording) {
            if (!isConnected) {
                showNotConnectedDialog(true);
            }
            if (!isCheckedMicrophone) {
                showNotConnectedMicDialog(true);
            }
            btn_record.stopAnimation();
            recording(!isRecording);
        }

    }

    /**
     * 录音列表点击事件
     */
    public void clickLeft(View view) {
        // Navigation is blocked while recording, including during the countdown.
        if (isRecording) {
            return;
        }
        startActivity(new Intent(this, RecordListAc.class));
    }

    /**
     * 跳转到设置界面点击事件
     */
    public void clickRight(View view) {
        if (isRecording) {
            return;
        }
        startActivity(new Intent(this, SetAc.class));
    }

    /**
     * 关闭按钮点击事件
     */
    public void closeClick(View view) {
        // The close icon's parent is the panel itself, which slides down and brings the main menu
        // back when done.
        dismissViewAnimation((LinearLayout) view.getParent());

    }

    /**
     * 设备，效果器，均衡器按钮点击事件
     */
    public void itemClick(View view) {
        if (!isConnected) {
            DebugUtils.showShorttimeToast(this, R.string.device_disconnect);
            return;
        }
        // Each button's tag encodes group and option as a two-digit number. Tens 0 opens a panel
        // (0 modes, 1 effects, anything else EQ), tens 1 picks a mode, tens 2 picks a voice
        // effect, and higher tens pick an EQ preset. For example, tag 23 gives 23 / 10 = 2 and 23
        // % 10 = 3, so SoundEffect.CHILDREN is sent. A tag that does not parse as an integer makes
        // parseInt throw.
        int tag = Integer.parseInt(view.getTag().toString());
        if (tag / 10 == 0) {

            // The mode and effect panels need a microphone. The EQ panel opens without one because
            // it then lists speaker presets.
            if (tag % 10 == 0) {
                if (!isCheckedMicrophone) {
                    sabinPresenter.withoutMicEvent();
                    showNotConnectedMicDialog(false);
                    return;
                } else {
                    showViewAnimation(ll_fix);
                }
            } else if (tag % 10 == 1) {
                if (!isCheckedMicrophone) {
                    sabinPresenter.withoutMicEvent();
                    showNotConnectedMicDialog(false);
                    return;
                } else {
                    showViewAnimation(ll_change);
                }
            } else {
                showViewAnimation(ll_eq);
            }

        } else if (tag / 10 == 1) {
            // A mode option opens SoundAc with the option digit as SoundType, sliding in from the
            // bottom.
            changeBtn_fix(view);
            int type = tag % 10;
            Intent intent = new Intent(this, SoundAc.class);
            intent.putExtra("SoundType", type);
            startActivity(intent);
            overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
        } else if (tag / 10 == 2) {
            changeBtn_change(view);
            int type = tag % 10;
            // Option digits 0 to 4 map to the listed effects; any other digit falls through to
            // MACHINE.
            if (type == 0) {
                SWDeviceManager.getInstance().setSoundEffect(SoundEffect.DEFAULT);
            } else if (type == 1) {
                SWDeviceManager.getInstance().setSoundEffect(SoundEffect.MAN);
            } else if (type == 2) {
                SWDeviceManager.getInstance().setSoundEffect(SoundEffect.WOMAN);

            } else if (type == 3) {
                SWDeviceManager.getInstance().setSoundEffect(SoundEffect.CHILDREN);
            } else if (type == 4) {
                SWDeviceManager.getInstance().setSoundEffect(SoundEffect.ELECTRIC);
            } else {
                SWDeviceManager.getInstance().setSoundEffect(SoundEffect.MACHINE);
            }

        } else {
            changeBtn_eq(view);
            DebugUtils.Log(TAG, "tag%10:" + tag % 10);
            // The same EQ row drives the microphone presets when a mic is attached and the speaker
            // presets otherwise. The digit is stored first so setEQView can restore the highlight.
            // For example, tag 31 sends MicPresetEQ.LOW with a mic and SpkPresetEQ.VOCAL without
            // one. Digits above 3 are stored but send nothing.
            if (isCheckedMicrophone) {
                micEQ = tag % 10;
                if (tag % 10 == 0) {
                    SWDeviceManager.getInstance().setMicEQ(MicPresetEQ.NORMAL);
                } else if (tag % 10 == 1) {
                    SWDeviceManager.getInstance().setMicEQ(MicPresetEQ.LOW);
                } else if (tag % 10 == 2) {
                    SWDeviceManager.getInstance().setMicEQ(MicPresetEQ.HIGH);
                } else if (tag % 10 == 3) {
                    SWDeviceManager.getInstance().setMicEQ(MicPresetEQ.SOFT);
                }
            } else {
                spkEQ = tag % 10;
                if (tag % 10 == 0) {
                    SWDeviceManager.getInstance().setSpkEQ(SpkPresetEQ.NORMAL);
                } else if (tag % 10 == 1) {
                    SWDeviceManager.getInstance().setSpkEQ(SpkPresetEQ.VOCAL);
                } else if (tag % 10 == 2) {
                    SWDeviceManager.getInstance().setSpkEQ(SpkPresetEQ.POPULAR);
                } else if (tag % 10 == 3) {
                    SWDeviceManager.getInstance().setSpkEQ(SpkPresetEQ.SUBWOOFER);
                }
            }
        }
    }

    /**
     * 开启聚焦动画
     */
    public void startFocusAnimation(float x, float y) {
        // Scales iv_focus up to 1.5, holds it, and scales it back to 1 over one second. At the
        // start it is moved so its center sits on the tap point, and it is hidden again when the
        // animation ends or is cancelled.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.5f, 1.5f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.5f, 1.5f, 1.0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(iv_focus, scaleX, scaleY);
        objectAnimator.setDuration(1000);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                int focusWidth = iv_focus.getWidth();
                int focusHeight = iv_focus.getHeight();
                iv_focus.setX(x - focusWidth / 2);
                iv_focus.setY(y - focusHeight / 2);
                iv_focus.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                iv_focus.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                iv_focus.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();
    }

    /**
     * 沿X轴移动动画
     */
    private void xAnimation(int start, int end) {
        // Slides the curtain's translationX from start to end in 300 ms; MyTouchListener uses it
        // to settle the curtain after a drag.
        ObjectAnimator xAnimation = ObjectAnimator.ofFloat(fl_curtain, "translationX",
                new float[]{start, end});
        xAnimation.setDuration(300);
        xAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        xAnimation.start();
    }

    /**
     * 打点动画
     */
    private void dotAnimation() {
        // Blinks the recording dot once a second: visible, fading out, off, then back in. The
        // maximal repeat count keeps it going until cancelDotAnimation.
        dot_animator = ObjectAnimator.ofFloat(view_dot, "alpha",
                new float[]{1f, 0.0f, 0f, 1f});
        dot_animator.setDuration(1000);
        dot_animator.setRepeatCount(Integer.MAX_VALUE);
        dot_animator.start();
    }

    /**
     * 滤镜改变时,显示动画
     */
    private void filterAnimation(String filterName) {
        // Shows the filter name and fades it out over one second, hiding it at the end.
        tv_filter.setText(filterName);
        ObjectAnimator filterAni = ObjectAnimator.ofFloat(tv_filter, "alpha",
                new float[]{1f, 0.0f});
        filterAni.setDuration(1000);
        filterAni.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                tv_filter.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                tv_filter.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        filterAni.start();
    }

    /**
     * 停止打点动画
     */
    private void cancelDotAnimation() {
        // dot_animator is assigned only in dotAnimation. startTimer calls that before starting the
        // thread that later calls this, so the animator is set by then.
        dot_animator.cancel();
    }

    /**
     * 初始化横向移动动画
     */
    private void initXAnimation() {
        // Nudges the curtain left by a thirtieth of its width and back, playing twice (repeat
        // count 1) at one second each; with viewWidth 1080 the curtain moves 36 px. It sets
        // isStartAnimation when it starts and clears it when it ends; when it is cancelled it
        // stops the camera preview.
        ObjectAnimator xAnimation = ObjectAnimator.ofFloat(fl_curtain, "translationX",
                new float[]{0, -viewWidth / 30f, -viewWidth / 30f, 0});
        xAnimation.setDuration(1000);
        xAnimation.setRepeatCount(1);
        xAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isStartAnimation = true;

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isStartAnimation = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if(cameraView != null){
                    cameraView.stopPreview();
                }

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        xAnimation.start();
    }

    /**
     * 隐藏设备，效果器，均衡器界面动画
     */
    private void dismissViewAnimation(View view) {
        // Slides a panel down by bottomHeight over 500 ms. Only after it ends is the panel hidden
        // and ll_main_view shown again.
        ObjectAnimator dismissAnimator = ObjectAnimator.ofFloat(view, "translationY",
                new float[]{0, bottomHeight});
        dismissAnimator.setDuration(500);
        dismissAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ll_main_view.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        dismissAnimator.start();
    }

    /**
     * 显示设备，效果器，均衡器界面动画
     */
    private void showViewAnimation(View view) {
        // The reverse of dismissViewAnimation: at the start the main menu is hidden and the panel
        // made visible, then the panel slides up from bottomHeight to 0.
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(view, "translationY",
                new float[]{bottomHeight, 0});
        showAnimator.setDuration(500);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                ll_main_view.setVisibility(View.INVISIBLE);
                view.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        showAnimator.start();
    }

    /**
     * 改变设备选项按钮颜色
     */
    private void changeBtn_fix(View view) {
        // Keeps a single selection within the mode panel: the previous choice is unselected, and
        // the new one is selected and remembered. The view must be a TextView or the cast throws.
        TextView tv = (TextView) view;
        if (tv_selected_fix != null) {
            tv_selected_fix.setSelected(false);
        }
        tv.setSelected(true);
        tv_selected_fix = tv;
    }

    /**
     * 改变效果器选项按钮颜色
     */
    private void changeBtn_change(View view) {
        // The same single-selection rule, for the effect panel.
        TextView tv = (TextView) view;
        if (tv_selected_change != null) {
            tv_selected_change.setSelected(false);
        }
        tv.setSelected(true);
        tv_selected_change = tv;
    }

    /**
     * 改变均衡器选项按钮颜色
     */
    private void changeBtn_eq(View view) {
        // The same single-selection rule, for the shared EQ row.
        TextView tv = (TextView) view;
        if (tv_selected_eq != null) {
            tv_selected_eq.setSelected(false);
        }
        tv.setSelected(true);
        tv_selected_eq = tv;
    }

    /**
     * 没有连接提示弹框
     *
     * @param fromRecordButton 是否由录制键触发
     */
    private void showNotConnectedDialog(boolean fromRecordButton) {
        // fromRecordButton is true when the record button triggered the dialog. Dismissing or
        // confirming then stops the button's animation so it returns to idle.
        MyDialog.shareInstance(R.string.permission_title, R.string.device_disconnect, false, new MyDialog.PositiveClickListener() {
            @Override
            public void onDismiss() {
                if (fromRecordButton) {
                    btn_record.stopAnimation();
                }

            }

            @Override
            public void onPositiveClick() {
                if (fromRecordButton) {
                    btn_record.stopAnimation();
                }
            }

            @Override
            public void onNegativeClick() {

            }
        }).show(getFragmentManager(), "not_connected_device");
    }

    /**
     * Mic 连接后，消除Dialog
     */
    private void dismissNotConnectedMicDialog() {
        // Acts only after a missing-mic dialog has been shown at least once, since myDialog is set
        // only by showNotConnectedMicDialog.
        if (myDialog != null) {
            myDialog.dismiss();
            btn_record.stopAnimation();
        }
    }

    private void showNotConnectedMicDialog(boolean fromRecordButton) {
        // Unlike the other dialogs, this one is kept in myDialog so it can be closed when the
        // microphone returns.
        myDialog = MyDialog.shareInstance(R.string.permission_title, R.string.mic_disconnect, false, new MyDialog.PositiveClickListener() {
            @Override
            public void onDismiss() {
                if (fromRecordButton) {
                    btn_record.stopAnimation();
                }
            }

            @Override
            public void onPositiveClick() {
                if (fromRecordButton) {
                    btn_record.stopAnimation();
                }
            }

            @Override
            public void onNegativeClick() {

            }
        });
        myDialog.show(getFragmentManager(), "not_connected_device");
    }

    /**
     * 接听电话提示Dialog
     */
    private void showOnPhoneDialog() {
        // Shown only from the record button, so the button animation is stopped unconditionally.
        MyDialog.shareInstance(R.string.permission_title, R.string.on_the_phone, false, new MyDialog.PositiveClickListener() {
            @Override
            public void onDismiss() {
                btn_record.stopAnimation();
            }

            @Override
            public void onPositiveClick() {
                btn_record.stopAnimation();
            }

            @Override
            public void onNegativeClick() {

            }
        }).show(getFragmentManager(), "not_connected_device");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The update badge follows MyApp.haveNewVersion, which UpDateHandler sets after a firmware
        // comparison. A connection is requested again on every resume.
        if (MyApp.haveNewVersion) {
            iv_alarm.setVisibility(View.VISIBLE);
        } else {
            iv_alarm.setVisibility(View.INVISIBLE);
        }
        sabinPresenter.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared thread pool and the presenter once the activity is gone.
        RunnableThreadPollManager.getInstance().release();
        sabinPresenter.destroy();
    }



    /**
     * 自定义手势监听,单击聚焦,滑动移动
     */
    private class MySampleGesture extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            DebugUtils.Log(TAG, "onSingleTapConfirmed e.getX():" + e.getX() + "  e.getY():" + e.getY());
            // Taps matter only in video mode. The focus ring animates at the touch point and the
            // camera is asked to focus there; the focus result is only logged.
            if (isVideo) {
                startFocusAnimation(e.getX(), e.getY());
                cameraView.
                        focusAtPoint(e.getX(), e.getY(), new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(final boolean success, final Camera camera) {
                                DebugUtils.Log(TAG, "onAutoFocus:" + success);
                            }
                        });
            }
            return true;
        }

        /**
         * called when a scrolling is detected.
         * e1 为第一个事件触发的MotionEvent，e2为最后一个事件触发的MotionEvent（例如：e1 为手指刚按下时的MotionEvent，
         * e2为手指抬起时的MotionEvent），distanceX和distanceY 分别是当前的MotionEvent e2 相对于上一个
         * MotionEvent e1 的X轴和Y 轴的滚动距离，注意，这个距离不是从e1的位置滑动到e2的位置需要的距离，而是二者移动位置的差距。
         *
         * @param e1        The first down motion event that started the scrolling.
         *                  本次scroll动作开始时，我们按下的那个事件
         * @param e2        The move motion event that triggered the current onScroll.
         *                  本次触发 onScroll 的 move 事件
         * @param distanceX The distance along the X axis that has been scrolled since the last
         *                  call to onScroll. This is NOT the distance between {@code e1}
         *                  and {@code e2}.
         *                  由于上次调用 onScroll 到现在这段时间里，手指在X轴上变化的距离
         * @param distanceY The distance along the Y axis that has been scrolled since the last
         *                  call to onScroll. This is NOT the distance between {@code e1}
         *                  and {@code e2}.
         *                  由于上次调用 onScroll 到现在这段时间里，手指在Y轴上变化的距离
         * @return true if the event is consumed, false if
         * the event should continue to propagate up the view hierarchy.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            DebugUtils.Log(TAG, "distanceX:" + distanceX);
            // The curtain's x must stay between -viewWidth and 0. A move that would leave that
            // range, or any move while recording, is swallowed. When such a move happens in video
            // mode with distanceX over 3 (a leftward drag), it is flagged as a filter swipe for
            // ACTION_UP.
            if (fl_curtain.getX() - distanceX < -viewWidth || fl_curtain.getX() - distanceX > 0 || isRecording) {
                if (isVideo && distanceX > 3) {
                    isFilterGesture = true;
                }
                return true;
            }
            fl_curtain.setX(fl_curtain.getX() - distanceX);
            // ll_tip moves by a third of its width, scaled by the drag fraction. For example, with
            // a tip 300 wide, a curtain 1080 wide and distanceX 108: 300 / 3 = 100 in integer
            // division, times 0.1, so the tip shifts 10 px. A full swipe moves it 100 px, matching
            // showVideoView's offset.
            float tipX = ll_tip.getWidth() / 3 * (distanceX / fl_curtain.getWidth());
            ll_tip.setX(ll_tip.getX() - tipX);
            return true;
        }

    }

    /**
     * Set by onScroll; read and cleared by the next ACTION_UP in video mode.
     */
    private boolean isFilterGesture;
    /**
     * Index of the current filter, shared by filters and filterArray.
     */
    int countFilter = 0;
    private MyTouchListener myTouchListener = new MyTouchListener();

    /**
     * Every event goes to gesture first, so scrolls have already moved the curtain by the time
     * ACTION_UP decides where it settles.
     */
    private class MyTouchListener implements View.OnTouchListener {
        /**
         * Five camera filter configurations taken from MyUtils.EFFECT_CONFIGS; their order must
         * match the names in filterArray.
         */
        private String[] filters = new String[]{
                MyUtils.EFFECT_CONFIGS[0],
                MyUtils.EFFECT_CONFIGS[21],
                MyUtils.EFFECT_CONFIGS[67],
                MyUtils.EFFECT_CONFIGS[91],
                MyUtils.EFFECT_CONFIGS[47],
        };

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gesture.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (cameraView != null) {
                        cameraView.resumePreview();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_UP:
                    DebugUtils.Log(TAG, "MyTouchListener ACTION_UP:");
                    // A filter swipe advances to the next filter and wraps after the fifth: 0, 1,
                    // 2, 3, 4, 0. The curtain is not resettled in this case.
                    if (isVideo && isFilterGesture) {
                        countFilter++;
                        if (countFilter > filters.length - 1) {
                            countFilter = 0;
                        }
                        DebugUtils.Log(TAG, "isFilterGesture:" + countFilter);
                        cameraView.setFilterWithConfig(filters[countFilter]);
                        filterAnimation(filterArray[countFilter]);
                        isFilterGesture = false;
                        break;
                    }
                    // Otherwise the curtain settles on the nearer side. With viewWidth 1080, an x
                    // of -540 or lower goes to video at -1080, and anything higher goes back to
                    // audio at 0. This also runs after a plain tap, resettling the curtain where
                    // it already is.
                    if (fl_curtain.getX() <= -viewWidth / 2) {
                        xAnimation((int) fl_curtain.getX(), -viewWidth);
                        showVideoView();

                    } else {
                        xAnimation((int) fl_curtain.getX(), 0);
                        showAudioView();

                    }
                    break;
            }
            return true;
        }
    }

    private class SwissListener implements OnSwissListener {
        @Override
        public void onDeviceState(String name, boolean connected) {
            // On connect, the title shows the device name and the firmware list is fetched. On
            // disconnect, the title says so and any recording is stopped.
            isConnected = connected;
            if (connected) {
                tv_title.setText(name);
                getW800KList();
            } else {
                tv_title.setText(getResources().getText(R.string.device_disconnect));
                unexpectedStopRecording();
            }


        }

        @Override
        public void onRecord() {
            DebugUtils.Log(TAG, "----device btn onRecord----");
            // A press of the device's own record key calls the on-screen button's onClick.
            btn_record.onClick();
        }
    }

    /**
     * Any message runs the firmware check against the list filled by getW800KList. It returns
     * early once the weakly held activity has been collected or when the list is empty.
     */
    class UpDateHandler extends Handler {
        WeakReference<HomeAc> weakReference;

        public UpDateHandler(HomeAc activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeAc activity = weakReference.get();
            if (activity != null) {
                if (W800K_List.size() == 0) {
                    return;
                }
                // The remote version is the last entry in the first matching product's firmware
                // list, turned into a number by handleVersion.
                long originVersion = handleVersion(W800K_List.get(0).getFirmwareVersion().
                        get(W800K_List.get(0).getFirmwareVersion().size() - 1).getFirmwareVersionNo());
                String localVersion_str = SWDeviceManager.getInstance().getDeviceInfo().getFirmwareVersion();
                // No comparison is made while the device has not reported a firmware version.
                if (TextUtils.isEmpty(localVersion_str)) {
                    return;
                }
                long localVersion = handleVersion(localVersion_str);
                Log.d("originVersion: ", originVersion + "");
                Log.d("localVersion: ", localVersion + "");
                // Only a strictly higher remote number stores the version and download link in
                // MyApp and shows the badge; an equal or lower one changes nothing.
                if (originVersion > localVersion) {
                    MyApp.haveNewVersion = true;
                    MyApp.originVersion = originVersion;
                    MyApp.newVersionUrl = W800K_List.get(0).getFirmwareVersion().get(W800K_List.get(0).getFirmwareVersion().size() - 1).getFirmwareLink();
                    iv_alarm.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Fetches the product list asynchronously with OkHttp; the response body must be a JSON array
     * of product objects. Matching entries replace W800K_List from OkHttp's worker thread, then an
     * empty message hands the comparison to the main-thread handler. A failed request, or a body
     * that is no JSON array, does nothing, so the badge stays as it was.
     */
    private void getW800KList() {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(MyContent.PRODUCTS_URL).get().build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                Gson gson = new Gson();

                JsonParser parser = new JsonParser();

                JsonArray jsonArray;
                try {
                    jsonArray = parser.parse(res).getAsJsonArray();
                } catch (JsonParseException | IllegalStateException e) {
                    return; // no JSON array, such as an error page: as a failed request
                }
                List<ProductMode> list = new ArrayList<>();
                for (JsonElement element : jsonArray) {
                    ProductMode productMode = gson.fromJson(element, ProductMode.class);
                    if ("W800K".equals(productMode.getProductName())) {
                        list.add(productMode);
                    }
                }
                W800K_List = list;

                Log.d(TAG, "onResponse: " + W800K_List.toString());
                upDateHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Turns a dotted version into one number with two decimal digits per part, so each part is
     * expected to stay below 100. For example, 1.2.3 becomes 1*100^2 + 2*100 + 3 = 10203, and 1.10
     * becomes 110. Empty or null input gives 0, and a non-numeric part makes Integer.valueOf
     * throw.
     */
    long handleVersion(String version) {
        if (TextUtils.isEmpty(version) || version.length() == 0) {
            return 0;
        }
        String[] array = version.split("\\.");
        long result = 0;
        for (int i = 1; i <= array.length; i++) {
            result += Integer.valueOf(array[i - 1]) * Math.pow(100, array.length - i);
        }
        return result;
    }

    /**
     * Requests the same storage and camera permissions as the record and video buttons, and
     * ignores the result.
     */
    private void requestPermission() {
        requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                getString(R.string.permission_message), new BaseAc.GrantedResult() {
                    @Override
                    public void onResult(boolean success) {
                    }
                });
    }
}
