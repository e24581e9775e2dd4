/*
 * Drives the headset firmware update end to end against a local VendorServer and the
 * StandInHeadset, using the home(), next() and start() helpers and the headset field inherited
 * from Screens. firmware() builds the image file served to the app, and otaPopup() waits for the
 * update dialog. One test checks a successful upgrade, whose two parts must reach the headset
 * unchanged and in order. The other checks a failed download, which must leave the headset with no
 * image.
 */
package com.dormerio.swiss.ac;

import static com.solvifen.swiss.standin.StandInHeadset.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dormerio.swiss.MyApp;
import com.dormerio.swiss.R;
import com.dormerio.swiss.host.VendorServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

public class FirmwareTest extends Screens {

    /** An image file as the headset takes it: a 20-byte header with the sizes of its two parts at 12 and 16. */
    private static byte[] firmware(byte[] first, byte[] second) {
        // Sizes are written little-endian in two bytes each. For a first part of 3000 bytes
        // (0x0BB8), byte 12 gets 0xB8 and byte 13 gets 0x0B, so only parts under 65536 bytes are
        // described exactly.
        byte[] file = new byte[20 + first.length + second.length];
        file[12] = (byte) first.length;
        file[13] = (byte) (first.length >> 8);
        file[16] = (byte) second.length;
        file[17] = (byte) (second.length >> 8);
        System.arraycopy(first, 0, file, 20, first.length);
        System.arraycopy(second, 0, file, 20 + first.length, second.length);
        return file;
    }

    /**
     * Waits up to 3 s for a showing dialog that holds updateBt, so some other latest dialog is not
     * taken for the update popup.
     */
    private static Dialog otaPopup() {
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.updateBt) != null, 3000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void thePopupDownloadsTheNewFirmwareAndUpgradesTheHeadset() throws Exception {
        byte[] first = new byte[3000];
        byte[] second = new byte[1000];
        // Fixed seeds give the same random parts on every run.
        new Random(1).nextBytes(first);
        new Random(2).nextBytes(second);
        try (VendorServer server = new VendorServer()) {
            server.publishFirmware("W800K", "0.6.0", firmware(first, second));
            server.pointAppHere();
            HomeAc home = home();
            // The menus are opened only after the app's check against the server has set
            // haveNewVersion.
            runUntil(() -> MyApp.haveNewVersion, 5000);
            home.findViewById(R.id.iv_right).performClick();
            SetAc set = next(SetAc.class);
            ((View) set.findViewById(R.id.tv_info).getParent()).performClick();
            DeviceInfoAc info = next(DeviceInfoAc.class);
            assertEquals(info.getString(R.string.device_firmware_update), ((TextView) info.findViewById(R.id.tv_2)).getText().toString());
            otaPopup().findViewById(R.id.updateBt).performClick();
            runUntil(info::isFinishing, 20000);
            assertEquals(info.getString(R.string.upgrade_successful), ShadowToast.getTextOfLatestToast());
            assertFalse(MyApp.haveNewVersion);
            // Each published part must arrive as its own image, byte for byte, so the app has to
            // split the file at the sizes in its header.
            runUntil(() -> headset.firmwareImages().size() == 2, 5000);
            assertArrayEquals(first, headset.firmwareImages().get(0));
            assertArrayEquals(second, headset.firmwareImages().get(1));
        }
    }

    @Test
    public void aFailedDownloadShowsTheFailureText() throws Exception {
        try (VendorServer server = new VendorServer()) {
            home();
            // The statics are set directly instead of through a server check; originVersion 600 is
            // what handleVersion gives for 0.6.0 (6 × 100).
            MyApp.haveNewVersion = true;
            MyApp.originVersion = 600;
            MyApp.newVersionUrl = server.url("/files/missing.bin");
            DeviceInfoAc info = start(DeviceInfoAc.class, new Intent());
            Dialog popup = otaPopup();
            View close = popup.findViewById(R.id.close);
            popup.findViewById(R.id.updateBt).performClick();
            // The close button stays hidden while the download runs and comes back once the
            // failure text shows.
            assertEquals(View.GONE, close.getVisibility());
            TextView text = popup.findViewById(R.id.updateInfo);
            runUntil(() -> info.getString(R.string.download_field).equals(text.getText().toString()), 5000);
            assertEquals(View.VISIBLE, close.getVisibility());
            assertTrue(headset.firmwareImages().isEmpty());
        }
    }
}
