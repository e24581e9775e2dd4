package com.dormerio.swiss.ac;

import static com.solvifen.swiss.standin.StandInHeadset.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dormerio.library.SharedPreferencesInfo;
import com.dormerio.swiss.R;
import com.dormerio.swiss.mode.MyContent;
import com.dormerio.swiss.view.MyLightPop;
import com.solvifen.swiss.provide.SWDeviceManager;
import com.solvifen.swiss.sdk.protocol.Protocol.DeviceFeature;
import com.solvifen.swiss.sdk.protocol.Protocol.DspParam;
import com.solvifen.swiss.sdk.protocol.Protocol.MessageType;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends Screens {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Rows are clickable containers, so the click goes to the parent of the label or value view
     * found by id, not to that view.
     */
    private static void row(Activity a, int childId) {
        ((View) a.findViewById(childId).getParent()).performClick();
    }

    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    /**
     * Clicking iv_right on the home screen must ask for SetAc; otherwise next() throws an
     * AssertionError naming what was started instead.
     */
    private SetAc settings() {
        home().findViewById(R.id.iv_right).performClick();
        return next(SetAc.class);
    }

    @Test
    public void deviceInfoShowsTheConnectedHeadsetAndIsRefusedWhenDisconnected() {
        SetAc set = settings();
        row(set, R.id.tv_info);
        DeviceInfoAc info = next(DeviceInfoAc.class);
        assertEquals(SWDeviceManager.getInstance().getDeviceInfo().getDeviceName(), text(info, R.id.tv_0));
        assertTrue(text(info, R.id.tv_0).endsWith("W800K"));
        assertTrue(text(info, R.id.tv_3).startsWith("0.5"));
        assertEquals(info.getString(R.string.device_firmware), text(info, R.id.tv_2));

        // The screen must first see HomeAc.isConnected turn false. Only then do both rows refuse
        // with the disconnect toast instead of opening anything.
        headset.disconnect();
        runUntil(() -> !HomeAc.isConnected, 5000);
        row(set, R.id.tv_info);
        assertEquals(set.getString(R.string.device_disconnect), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next check prove that the ring row shows its own toast,
        // not the one left by the info row.
        ShadowToast.reset();
        row(set, R.id.tv_ring);
        assertEquals(set.getString(R.string.device_disconnect), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void ringPopupSendsStoresAndShowsItsChoice() {
        SetAc set = settings();
        row(set, R.id.tv_ring);
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.tv_l0).performClick();
        assertFalse(popup().isShowing());
        // Choice tv_l0 turns ring mode on. The headset must get 0x10 for MUSIC_DEVOCAL, the value
        // label shows ring_open and RingMode is stored as true.
        runUntil(() -> Integer.valueOf(0x10).equals(headset.lastValue(MessageType.EFFECT_PARAM, DspParam.MUSIC_DEVOCAL.getCode())), 5000);
        assertEquals(set.getString(R.string.ring_open), text(set, R.id.tv_ring_value));
        assertTrue(new SharedPreferencesInfo(app).LoadBoolean("RingMode"));
        // A fresh SetAc has to read the stored RingMode back to show the same label.
        SetAc again = start(SetAc.class, new Intent());
        assertEquals(set.getString(R.string.ring_open), text(again, R.id.tv_ring_value));

        row(again, R.id.tv_ring);
        popup().getContentView().findViewById(R.id.tv_l1).performClick();
        runUntil(() -> Integer.valueOf(0).equals(headset.lastValue(MessageType.EFFECT_PARAM, DspParam.MUSIC_DEVOCAL.getCode())), 5000);
        assertFalse(new SharedPreferencesInfo(app).LoadBoolean("RingMode"));
    }

    @Test
    public void lightPopupSendsStoresAndShowsItsChoice() {
        SetAc set = settings();
        TextView label = set.findViewById(R.id.tv_ring_value);
        // The popup is built by hand and given tv_ring_value only as a label it can write into.
        // Choice tv_l1 shows breath, stores 1 under LightMode and sends 3 as LED_PATTERN.
        new MyLightPop(set, label, set.preferencesInfo).show();
        popup().getContentView().findViewById(R.id.tv_l1).performClick();
        assertFalse(popup().isShowing());
        assertEquals(set.getString(R.string.light_mode_breath), label.getText().toString());
        assertEquals(1, new SharedPreferencesInfo(app).LoadInt("LightMode"));
        runUntil(() -> Integer.valueOf(3).equals(headset.lastValue(MessageType.EXTEND_PARAMTERS, DeviceFeature.LED_PATTERN.getCode())), 5000);
        new MyLightPop(set, label, set.preferencesInfo); // a new popup sends the stored state again
        new MyLightPop(set, label, set.preferencesInfo).show();
        // Choice tv_l2 shows close and sends 1 as LED_PATTERN.
        popup().getContentView().findViewById(R.id.tv_l2).performClick();
        runUntil(() -> Integer.valueOf(1).equals(headset.lastValue(MessageType.EXTEND_PARAMTERS, DeviceFeature.LED_PATTERN.getCode())), 5000);
        assertEquals(set.getString(R.string.light_mode_close), label.getText().toString());
    }

    @Test
    public void skinSwitchRecoloursNowAndOnReturn() {
        SetAc set = settings();
        // Every start overwrites last, so the controller of SetAc is kept before next() starts
        // SkinAc.
        ActivityController<? extends Activity> setController = last;
        row(set, R.id.tv_skin);
        // Pausing and stopping SetAc here, then restarting and resuming it later, walks it through
        // the lifecycle it sees while SkinAc covers it. The recolour on return is checked through
        // that path.
        setController.pause().stop();
        SkinAc skin = next(SkinAc.class);
        int dark = skin.getColor(R.color.black_colorMainText);
        // The young skin is on before any choice is made. Clicking the mature row must switch it
        // off and darken the title at once.
        assertTrue(((Switch) skin.findViewById(R.id.switch_young)).isChecked());
        row(skin, R.id.tv_mature);
        assertTrue(((Switch) skin.findViewById(R.id.switch_mature)).isChecked());
        assertFalse(((Switch) skin.findViewById(R.id.switch_young)).isChecked());
        assertEquals(dark, ((TextView) skin.findViewById(R.id.tv_title)).getCurrentTextColor());
        skin.findViewById(R.id.iv_left).performClick();
        assertTrue(skin.isFinishing());
        setController.restart().resume();
        assertEquals(set.getString(R.string.skin_mature), text(set, R.id.tv_skin_value));
        assertEquals(dark, ((TextView) set.findViewById(R.id.tv_title)).getCurrentTextColor());
        // A screen started after the change also gets the dark text colour, so the skin choice
        // outlives the screens that were open.
        AboutAc about = start(AboutAc.class, new Intent());
        assertEquals(dark, ((TextView) about.findViewById(R.id.tv_version)).getCurrentTextColor());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        SetAc set = settings();
        assertEquals(set.getString(R.string.about), text(set, R.id.tv_about)); // the row is its label, recoloured with the skin
        set.findViewById(R.id.tv_about).performClick();
        AboutAc about = next(AboutAc.class);
        assertEquals("Swiss V1.0", text(about, R.id.tv_version));
    }

    @Test
    public void manualAndLinksLoadTheirPages() {
        SetAc set = settings();
        assertEquals(set.getString(R.string.user_manual), text(set, R.id.tv_manual));
        set.findViewById(R.id.tv_manual).performClick();
        UserManualActivity manual = next(UserManualActivity.class);
        WebView web = manual.findViewById(R.id.webView);
        assertEquals(MyContent.MANUAL800K, shadowOf(web).getLastLoadedUrl());
        ProgressBar bar = manual.findViewById(R.id.progressBar);
        // Progress 40 must show the bar with that value, and the finished page must hide it.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadowOf(web).getWebViewClient().onPageFinished(web, MyContent.MANUAL800K);
        assertEquals(View.GONE, bar.getVisibility());

        // Both links open WebActivity. Each check takes the next started activity, so the privacy
        // page is taken before the agreement row is clicked.
        set.findViewById(R.id.privacyPolicyTv).performClick();
        WebActivity page = next(WebActivity.class);
        assertEquals(MyContent.PRIVACY_POLICY_URL, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(page.getString(R.string.privacy_policy), text(page, R.id.tv_title));
        set.findViewById(R.id.servicesAgreementTv).performClick();
        page = next(WebActivity.class);
        assertEquals(MyContent.SERVICES_AGREEMENT_URL, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
