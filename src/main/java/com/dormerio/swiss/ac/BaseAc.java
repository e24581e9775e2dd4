/*
 * Base for the app's screens: it sets up an edge-to-edge window, a preferences wrapper and a
 * SabinPresenter, then, when a subclass calls setContentView, runs its initView and wires a skin
 * observer. The skin name is stored in preferences under SkinManager.SKIN_KEY and pushed through
 * the MySkinMode model; each value calls shinChange and retints the status and navigation bars.
 * onResume re-reads the stored skin, so a change made on another screen is applied on return. A
 * permission helper maps request codes to GrantedResult callbacks that always run on the UI
 * thread.
 */
package com.dormerio.swiss.ac;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dormerio.library.SharedPreferencesInfo;
import com.dormerio.library.DebugUtils;
import com.dormerio.swiss.R;
import com.dormerio.swiss.sabin.SabinPresenter;
import com.dormerio.swiss.skin.MySkinMode;
import com.dormerio.swiss.skin.SkinManager;
import com.dormerio.swiss.view.MyDialog;

public abstract class BaseAc extends AppCompatActivity {
    private static final String TAG = "BaseAc";
    public SabinPresenter sabinPresenter;
    protected MySkinMode skinMode;
    public SharedPreferencesInfo preferencesInfo;
    protected String currentSkin;
    protected abstract void shinChange(String skin);
    /**
     * Must be decided before setContentView, since skinListener checks it there; when false,
     * skinMode is never assigned here.
     */
    protected boolean isSetSkin = true;// true  需要 换肤，如果子类初始化view时候 自己设置 背景 等 ，就设置 false

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate, while no content has been added
        // yet; on Lollipop and later the translucent flags are cleared again and replaced by
        // transparent bars with the layout drawn behind them.
        changeStatusBarTextColor(true);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
        // Created after super.onCreate but before any subclass calls setContentView, because
        // skinListener reads preferencesInfo from there.
        preferencesInfo = new SharedPreferencesInfo(this);
        sabinPresenter = new SabinPresenter(this);

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initView();
        skinListener();

    }

    private void skinListener(){
        if(!isSetSkin) return;//不需要换肤，跳出
        skinMode = ViewModelProviders.of(BaseAc.this).get(MySkinMode.class);
        currentSkin=  preferencesInfo.LoadString(SkinManager.SKIN_KEY);
        DebugUtils.Log(TAG,"SkinChange skinInitMode:"+currentSkin);
        // The observer is registered before the first value is set below, so the initial skin
        // reaches shinChange by the same path as later changes.
        skinMode.getSkin().observe(BaseAc.this, skin -> {
            DebugUtils.Log(TAG,"shinChange base:"+skin);
            shinChange(skin);
            setAndroidNativeLightStatusBar(skin.equals(SkinManager.Skin_BLACK));
        });
        // An empty or null stored skin falls back to the white skin and saves it, so later
        // onResume comparisons find a stored value.
        if(TextUtils.isEmpty(currentSkin)){
            preferencesInfo.SaveString(SkinManager.SKIN_KEY, SkinManager.Skin_WITHE);
            skinMode.setSkin(SkinManager.Skin_WITHE);

        }else {
            skinMode.setSkin(currentSkin);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!isSetSkin) return;//不需要换肤，跳出
        String skin = preferencesInfo.LoadString(SkinManager.SKIN_KEY);
        // Only a changed value is pushed, so returning to a screen whose skin is already current
        // does not repaint it.
        if (!skin.equals(currentSkin)) {
            currentSkin = skin;
            skinMode.setSkin(currentSkin);

        }
    }

    /**
     * dark is true for the black skin: the light-status-bar flag is then dropped and the
     * navigation bar takes the black background colour; otherwise dark status icons and the white
     * main-text colour are used. Both branches replace all system UI flags set earlier, including
     * those from onCreate.
     */
    private void setAndroidNativeLightStatusBar(boolean dark) {
        View decor = getWindow().getDecorView();
        if (!dark) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.white_colorMainText));
            }
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.black_colorMainBg));
            }
        }
    }
    /**
     * Saves first, then notifies, so this screen and any screen resumed later see the same value.
     */
    protected void setSkin(String skin){
        preferencesInfo.SaveString(SkinManager.SKIN_KEY, skin);
        skinMode.setSkin(skin);
    }

    /**
     * Runs only above API 23; on Lollipop and later its flags are then overwritten by the
     * setSystemUiVisibility call in onCreate.
     */
    private void changeStatusBarTextColor(boolean isBlack) {
        if (Build.VERSION.SDK_INT > 23) {
            if (isBlack) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏黑色字体
            } else {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }

    }

    protected abstract void initView();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Generic lookup, so callers assign straight to a typed field without a cast.
     */
    protected <T extends View> T $(int id) {
        return findViewById(id);
    }

    // 权限检查回调
    public static abstract class GrantedResult implements Runnable {
        private boolean mGranted = false;
        public abstract void onResult(boolean granted);

        @Override
        public void run() {
            onResult(mGranted);
        }
    }

    /**
     * Request codes start at 0x10 and grow by one per request; each maps to its callback in
     * mPermissions.
     */
    private int mPermissionIdx = 0x10; // 权限请求索引
    private SparseArray<GrantedResult> mPermissions = new SparseArray<>();

    // Activity回调通知权限
    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes not in the map are ignored; the outcome is granted only when every grant result
        // is, and an empty array leaves mGranted false.
        GrantedResult permission = mPermissions.get(requestCode);
        if(permission != null) {
            if (grantResults.length > 0) {
                permission.mGranted  = true;
                for (int grantResult : grantResults) {
                    permission.mGranted = permission.mGranted && (grantResult == PackageManager.PERMISSION_GRANTED);
                }
            }
            runOnUiThread(permission);
        }
    }

    /**
     * 申请权限
     */
    public void requestPermission(final String[] permissionTemp, String message, final GrantedResult result) {
        if(result == null) {
            return;
        }
        result.mGranted = false;
        // Below Marshmallow, or when no permissions are named, the callback runs at once as
        // granted and no request code is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissionTemp == null || permissionTemp.length == 0) {
            result.mGranted = true;
            runOnUiThread(result);
            return;
        }
        final int requestCode = mPermissionIdx ++;
        mPermissions.put(requestCode, result);
        // isGranted is the AND over all listed permissions, so one missing permission triggers a
        // request for the whole array.
        boolean isGranted = true;
        for(String permission : permissionTemp) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isGranted = isGranted && (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            }
        }
        if (isGranted) { // 已申请过,则返回true
            result.mGranted  = true;
            runOnUiThread(result);
        } else { // 没有申请过,则申请
            boolean noRationale = true;
            // 问过用户权限申请被拒，再申请是否需要显示多余说明
            for(String permission : permissionTemp) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // noRationale ends true only when no permission wants a rationale; if any
                    // does, the dialog below explains first, and its negative button reports false
                    // through the stored callback.
                    noRationale = noRationale && (!shouldShowRequestPermissionRationale(permission));
                }
            }
            // 是否需要显示多余说明
            if (!noRationale) {
                // 显示设置页面
                MyDialog.shareInstance(R.string.permission_title, R.string.permission_message, new MyDialog.PositiveClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(permissionTemp, requestCode); // 再次申请权限
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        GrantedResult permission = mPermissions.get(requestCode);
                        if(permission == null) {
                            return;
                        }
                        permission.mGranted = false;
                        runOnUiThread(permission);
                    }

                    @Override
                    public void onDismiss() {

                    }
                }).show(getFragmentManager(),"ask_permission");
            } else {
                // The system prompt is shown directly, and the answer comes back through
                // onRequestPermissionsResult under this requestCode.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissionTemp, requestCode); // 申请权限
                }
            }
        }
    }

}
