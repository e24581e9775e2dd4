/*
 * Settings screen that opens the ringtone, device info, skin, about, user manual and web agreement
 * pages, and restyles all of its rows when the skin changes. onResume reads the shared
 * MyApp.haveNewVersion flag to show or hide an update marker beside the version row. The ringtone
 * and device info actions check the static HomeAc.isConnected flag and show a toast instead when
 * it is false.
 */
package com.dormerio.swiss.ac;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormerio.library.DebugUtils;
import com.dormerio.swiss.MyApp;
import com.dormerio.swiss.R;
import com.dormerio.swiss.mode.MyContent;
import com.dormerio.swiss.skin.SkinManager;
import com.dormerio.swiss.view.MyRingPop;

import java.util.ArrayList;
import java.util.List;

public class SetAc extends BaseAc {


    private LinearLayout ll_big;
    private TextView tv_ring;
    private TextView tv_about;
    private TextView tv_ring_value;
    private TextView tv_info;
    private ImageView iv_left;
    private TextView tv_title;
    private LinearLayout ll_set;
    /**
     * Created once in initView and reused by ringClick and shinChange, so initView must run before
     * either of them.
     */
    private MyRingPop ringPop;
    private TextView newVersion;
    private ImageView iv_alarm2;

    private TextView tv_skin_value;
    private TextView tv_skin;
    private TextView userManual;
    private String TAG = "SetAc";
    private TextView servicesAgreementTv;
    private TextView privacyPolicyTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_settings);
    }


    @Override
    protected void onResume() {
        // Re-checked on every resume, so the marker disappears once an upgrade on the device info
        // screen has cleared the flag.
        if (MyApp.haveNewVersion) {
            iv_alarm2.setVisibility(View.VISIBLE);
            newVersion.setText(getResources().getText(R.string.device_update));
        } else {
            // INVISIBLE keeps the marker's space, so the row layout stays the same whether or not
            // an update is pending.
            iv_alarm2.setVisibility(View.INVISIBLE);
            newVersion.setText("");
        }
        super.onResume();
    }

    @Override
    protected void initView() {
        ll_big = $(R.id.ll_big);
        ll_set = $(R.id.ll_set);
        tv_ring_value = $(R.id.tv_ring_value);
        iv_left = $(R.id.iv_left);
        tv_title = $(R.id.tv_title);
        servicesAgreementTv = $(R.id.servicesAgreementTv);
        privacyPolicyTv = $(R.id.privacyPolicyTv);
        tv_title.setText(R.string.settings_title);
        iv_left.setImageResource(R.drawable.ic_back_black);
        tv_ring = $(R.id.tv_ring);
        tv_info = $(R.id.tv_info);
        tv_about = $(R.id.tv_about);
        newVersion = $(R.id.newVersion);
        iv_alarm2 = $(R.id.iv_alarm2);
        userManual = $(R.id.tv_manual);
        tv_skin = $(R.id.tv_skin);
        tv_skin_value = $(R.id.tv_skin_value);
        // The popup receives tv_ring_value and the inherited preferencesInfo.
        ringPop = new MyRingPop(this, tv_ring_value, preferencesInfo);


        // Both agreement links open WebActivity and pass their target under MyContent.URL_TAG;
        // they differ only in the URL constant.
        servicesAgreementTv.setOnClickListener(v->{

            Intent intent = new Intent(this,WebActivity.class);
            intent.putExtra(MyContent.URL_TAG,MyContent.SERVICES_AGREEMENT_URL);
            startActivity(intent);
        });

        privacyPolicyTv.setOnClickListener(v->{

            Intent intent = new Intent(this,WebActivity.class);
            intent.putExtra(MyContent.URL_TAG,MyContent.PRIVACY_POLICY_URL);
            startActivity(intent);
        });
    }

    @Override
    protected void shinChange(String skin) {

        DebugUtils.Log(TAG, "shinChange setAc:" + skin);
        // Any skin value other than SkinManager.Skin_BLACK shows the young label.
        if (skin.equals(SkinManager.Skin_BLACK)) {
            tv_skin_value.setText(getString(R.string.skin_mature));
        } else {
            tv_skin_value.setText(getString(R.string.skin_young));
        }
        // The popup is restyled together with the screen; this needs ringPop, which initView
        // builds.
        ringPop.setSkin();
        changeTextColor();
        changeRightArrow();
        changeLineColor();
        SkinManager.setImageSource(this, iv_left, R.drawable.ic_back_black, R.drawable.ic_back_white);
        SkinManager.setBackgroundImage(this, ll_big, R.color.black_colorMainBg, R.color.white_colorMainBg);

        DebugUtils.Log(TAG, "SkinChange:" + skin);
    }

    private void changeLineColor() {
        // Only the direct children of ll_set tagged "line" get the divider colour; untagged
        // children are skipped before toString.
        for (int i = 0; i < ll_set.getChildCount(); i++) {
            View view = ll_set.getChildAt(i);
            if (view.getTag() == null)
                continue;
            String tag = view.getTag().toString();
            if (tag.equals("line")) {
                SkinManager.setBackgroundImage(this, view, R.color.black_item_line, R.color.white_item_line);
            }
        }
    }


    /**
     * Swaps the trailing arrow drawable on the tappable value rows between the black and white
     * variants.
     */
    private void changeRightArrow(){
        List<TextView>textViews = new ArrayList<>();
        textViews.add(tv_ring_value);
        textViews.add(tv_about);
        textViews.add(tv_skin_value);
        textViews.add(newVersion);
        textViews.add(userManual);
        SkinManager.setTextRightDrawable(this,textViews,R.drawable.ic_arrows_right_black,R.drawable.ic_arrows_right_white);
    }

    /**
     * Collects every label on the screen, including the two agreement links, for a single text
     * colour pass.
     */
    private void changeTextColor(){
        List<TextView>txats = new ArrayList<>();
        txats.add(tv_title);
        txats.add(tv_ring);
        txats.add(tv_info);
        txats.add(tv_ring_value);
        txats.add(tv_about);
        txats.add(tv_skin);
        txats.add(tv_skin_value);
        txats.add(newVersion);
        txats.add(userManual);
        txats.add(servicesAgreementTv);
        txats.add(privacyPolicyTv);
        SkinManager.setTextColor(this,txats);
    }
    public void clickLeft(View view) {
        finish();
    }

    public void skinClick(View view) {
        startActivity(new Intent(this, SkinAc.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; the skin screen is started without a request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void ringClick(View view) {
        // Needs a connected device; when HomeAc.isConnected is false only a toast is shown and the
        // popup stays closed.
        if (!HomeAc.isConnected) {
            DebugUtils.showShorttimeToast(this, R.string.device_disconnect);
            return;
        }
        ringPop.show();
    }

    public void deviceClick(View view) {
        // The same connection gate as ringClick, so device info opens only while a device is
        // connected.
        if (!HomeAc.isConnected) {
            DebugUtils.showShorttimeToast(this, R.string.device_disconnect);
            return;
        }
        startActivity(new Intent(this, DeviceInfoAc.class));
    }

    public void aboutClick(View view) {
        // About and the user manual open with no connection check.
        startActivity(new Intent(this, AboutAc.class));

    }

    public void manualClick(View view) {
        startActivity(new Intent(this, UserManualActivity.class));
    }
}
