/*
 * Shows the connected device's name and firmware version and, when the shared MyApp.haveNewVersion
 * flag is set, offers a firmware update in a modal popup. The popup's update button downloads the
 * file from MyApp.newVersionUrl into a W800K folder on external storage. It then hands the
 * downloaded path to SWDeviceManager.startUpgrade, reusing one progress bar for the download and
 * then for the device write. On success it clears the MyApp version fields, so this screen's
 * onResume and any other screen reading haveNewVersion stop offering the update, and it closes
 * both the popup and the activity. Skin changes recolour the header, the text rows and the divider
 * lines through SkinManager.
 */
package com.dormerio.swiss.ac;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerio.library.OkHttpUtils;
import com.dormerio.swiss.MyApp;
import com.dormerio.swiss.R;
import com.dormerio.swiss.skin.SkinManager;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.solvifen.swiss.provide.SWDeviceManager;
import com.solvifen.swiss.provide.domain.DeviceInfo;
import com.solvifen.swiss.provide.enums.UpgradeState;
import com.solvifen.swiss.provide.listeren.OnUpgradeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfoAc extends BaseAc {

    private TextView tv_0;
    private TextView tv_1;
    /**
     * Relabelled in onResume and again by the popup on a successful upgrade, so the row text
     * follows haveNewVersion.
     */
    TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private TextView tv_5;
    private TextView tv_6;
    private LinearLayout ll_info;
    private TextView tv_title;
    private ImageView iv_left;
    private LinearLayout ll_big;
    /**
     * Gets a click listener only while an update is pending; the popup clears the listener after a
     * successful upgrade.
     */
    LinearLayout update;
    private LinearLayout updateLL;
    private TextView updateTv;
    private ProgressBar updatePb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_device_info);
        // The popup opens by itself only when an update is pending. postDelayed runs it 200 ms
        // later on the main looper, after this method has returned.
        if (MyApp.haveNewVersion) {
            new Handler().postDelayed(() -> {
                showUpdatePop();
            }, 200);

            // Uses update, which initView assigns, so initView must already have run here. When no
            // update is pending the row gets no listener and tapping it does nothing.
            update.setOnClickListener(view -> {
                showUpdatePop();
            });
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so the tv_2 label tracks haveNewVersion, for example
        // after an upgrade has cleared it.
        if (MyApp.haveNewVersion) {
            tv_2.setText(getResources().getText(R.string.device_firmware_update));
        } else {
            tv_2.setText(getResources().getText(R.string.device_firmware));
        }
        super.onResume();
    }

    @Override
    protected void shinChange(String skin) {
        // Each SkinManager call receives both the black and the white resource for a view, and the
        // text list gathers the header, the visible rows and the popup-trigger label so they are
        // recoloured together.
        SkinManager.setImageSource(this, iv_left, R.drawable.ic_back_black, R.drawable.ic_back_white);
        SkinManager.setBackgroundImage(this, ll_big, R.color.black_colorMainBg, R.color.white_colorMainBg);
        List<TextView> txats = new ArrayList<>();
        txats.add(tv_0);
        txats.add(tv_1);
        txats.add(tv_2);
        txats.add(tv_3);
        txats.add(tv_title);
        txats.add(updateTv);
        SkinManager.setTextColor(this, txats);
        changeLineColor();
    }

    /**
     * Walks only the direct children of ll_info and gives the divider colour to those tagged
     * "line"; nested views are not visited.
     */
    private void changeLineColor() {
        for (int i = 0; i < ll_info.getChildCount(); i++) {
            View view = ll_info.getChildAt(i);
            // Untagged children are skipped before toString is called, so plain rows cannot throw
            // here.
            if (view.getTag() == null)
                continue;
            String tag = view.getTag().toString();
            if (tag.equals("line")) {
                SkinManager.setBackgroundImage(this, view, R.color.black_item_line, R.color.white_item_line);
            }
        }
    }

    /**
     * Binds the views and fills the device fields once. The name and firmware version are read
     * from the SWDeviceManager singleton at this moment and are not refreshed in onResume.
     */
    @Override
    protected void initView() {
        ll_big = $(R.id.ll_big);
        ll_info = $(R.id.ll_info);
        iv_left = $(R.id.iv_left);
        tv_title = $(R.id.tv_title);
        iv_left.setImageResource(R.drawable.ic_back_black);
        tv_title.setText(R.string.device_title);

        tv_0 = $(R.id.tv_0);
        tv_1 = $(R.id.tv_1);
        tv_2 = $(R.id.tv_2);
        tv_3 = $(R.id.tv_3);

        update = $(R.id.update);
        updateLL = $(R.id.updateLL);
        updateTv = $(R.id.updateTv);
        updatePb = $(R.id.updatePb);

        DeviceInfo deviceInfo = SWDeviceManager.getInstance().getDeviceInfo();

        tv_0.setText(deviceInfo.getDeviceName());
        tv_3.setText(deviceInfo.getFirmwareVersion());
        updateTv.setOnClickListener(view -> {

        });
    }

    public void clickLeft(View view) {
        finish();
    }

    /**
     * Builds a new popup on every call. Back press and outside taps are disabled, so the close
     * button is the only way out, and hiding that button keeps the popup open while an update
     * runs.
     */
    private void showUpdatePop() {
        new XPopup.Builder(this)

                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(new CenterPopupView(this) {
                    @Override
                    protected int getImplLayoutId() {
                        return R.layout.ota_pop_layout;
                    }

                    ImageView close;


                    TextView tit1;
                    TextView tit2;

                    private Button updateBt;
                    private LinearLayout updating;
                    // This is the popup's own bar; inside the popup class it shadows the activity
                    // field of the same name.
                    ProgressBar updatePb;
                    TextView updateInfo;

                    private void initView() {
                        // Looks up views with the popup's own findViewById, so the ids resolve
                        // against ota_pop_layout and not the activity layout.
                        tit1 = this.findViewById(R.id.tit1);
                        tit2 = this.findViewById(R.id.tit2);

                        updateBt = this.findViewById(R.id.updateBt);

                        updating = this.findViewById(R.id.updating);

                        updatePb = this.findViewById(R.id.updatePb);

                        updateInfo = this.findViewById(R.id.updateInfo);
                        close = this.findViewById(R.id.close);
                    }

                    @Override
                    protected void onCreate() {
                        super.onCreate();
                        // Must run before the listeners below, which read the fields it fills.
                        initView();
                        close.setOnClickListener(view -> {
                            dismiss();
                        });

                        updateBt.setOnClickListener(view -> {
                            // Switches to the progress state and hides close, so the popup cannot
                            // be dismissed during the download.
                            updating.setVisibility(View.VISIBLE);
                            updateBt.setVisibility(View.GONE);
                            close.setVisibility(View.GONE);

                            // mkdirs also creates any missing parent folders of the W800K
                            // directory.
                            String dir = Environment.getExternalStorageDirectory() + "/W800K";

                            if (!new File(dir).exists()) {
                                new File(dir).mkdirs();
                            }

                            // The file is named after MyApp.originVersion; a value of 3, for
                            // example, gives .../W800K/3.
                            String path = dir + "/" + MyApp.originVersion;
                            OkHttpUtils.getInstance().downloadFile(new File(path), MyApp.newVersionUrl, new OkHttpUtils.CallBackPro() {
                                @Override
                                public void onSuccess(Object result) {
                                    Log.d("下载完成：", result.toString());

                                    // The same bar is reset to zero and reused for the device
                                    // write phase, and the titles switch to the updating texts.
                                    updatePb.setProgress(0);
                                    updateInfo.setText(getResources().getString(R.string.ota_writing));

                                    tit1.setText(getResources().getString(R.string.updating));
                                    tit2.setText(getResources().getString(R.string.close_to_earphone));

                                    // The path sent to the device is the callback's result, read
                                    // through toString, not the local path built above.
                                    String path = result.toString();
                                    otaToDevice(path);

                                }

                                @Override
                                public void onFailed(Exception e) {
                                    // Only close is shown again and the update button stays
                                    // hidden, so a retry needs a fresh popup, opened from the
                                    // update row.
                                    updateInfo.setText(getResources().getString(R.string.download_field));
                                    close.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onProgressBar(Long value) {
                                    updatePb.setProgress(value.intValue());
                                }
                            });
                        });
                    }

                    // Starts the device write through SWDeviceManager and maps its progress and
                    // state callbacks onto the popup views.
                    final void otaToDevice(String path) {
                        SWDeviceManager.getInstance().startUpgrade(path, new OnUpgradeListener() {
                            @Override
                            public void onReceive(long currentLength, long totalLength) {
                                // Multiplies in long before dividing, so large lengths do not
                                // overflow int and the result is truncated. For example, 1023 of
                                // 2048 gives 102300 / 2048 = 49.
                                int percent = (int) (100 * currentLength / totalLength);
                                Log.d("升级进度", "当前长度：" + currentLength + " 总长度：" + totalLength + " 进度%：" + percent);

                                updatePb.setProgress(percent);
                            }

                            @Override
                            public void onUpgrade(UpgradeState upgradeState) {
                                // The view changes are wrapped in runOnUiThread, so they happen on
                                // the main thread whichever thread delivers the state.
                                runOnUiThread(() -> {
                                    switch (upgradeState) {
                                        // Error, timeout and fail share one message, and each
                                        // shows close again so the user can leave.
                                        case STATE_ERROR:
                                        case TIME_OUT:
                                        case FAIL:
                                            updateInfo.setText(getResources().getString(R.string.upgrade_failed));
                                            close.setVisibility(View.VISIBLE);
                                            break;
                                        case SUCCESS:
                                            updateInfo.setText(getResources().getString(R.string.upgrade_successful));
                                            Toast.makeText(DeviceInfoAc.this, getResources().getString(R.string.upgrade_successful), Toast.LENGTH_SHORT).show();
                                            // Resets the label and removes the row listener. It
                                            // then clears the shared MyApp fields, with 0 and an
                                            // empty URL as the cleared values, before dismissing
                                            // the popup and finishing the activity.
                                            tv_2.setText(getResources().getText(R.string.device_firmware));
                                            update.setOnClickListener(null);
                                            MyApp.haveNewVersion = false;
                                            MyApp.originVersion = 0;
                                            MyApp.newVersionUrl = "";
                                            dismiss();
                                            finish();
                                            break;
                                        // A read or write failure on the file gets its own
                                        // message; close is shown again.
                                        case IO_ERROR:
                                            updateInfo.setText(getResources().getString(R.string.file_cannot_be_r_w));
                                            close.setVisibility(View.VISIBLE);
                                            break;
                                        // The device side reported that no file was found at the
                                        // path; close is shown again.
                                        case NO_FILE:
                                            updateInfo.setText(getResources().getString(R.string.file_does_not_exist));
                                            close.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                });
                            }
                        });
                    }
                }).show();
    }
}
