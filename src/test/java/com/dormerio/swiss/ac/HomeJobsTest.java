/*
 * Runs the app from its launcher activity under Robolectric through AppRunner, against a local
 * VendorServer and a StandInHeadset, and checks the jobs reached from HomeAc. These cover consent,
 * connection status, audio and video recording with its countdown, phone calls, firmware and app
 * update offers, version comparison and skins. setUp parks a disconnected headset so the SDK can
 * be made, and connectedHome attaches the one a test uses only after the home screen is up.
 * tearDown undoes the recording, the headset, the server and the static flags so tests do not leak
 * into each other. Most tests start with home() or connectedHome(), then drive the screen by
 * clicks and runner.runUntil polling.
 */
package com.dormerio.swiss.ac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormerio.library.SharedPreferencesInfo;
import com.dormerio.swiss.MyApp;
import com.dormerio.swiss.R;
import com.dormerio.swiss.host.AppRunner;
import com.dormerio.swiss.host.VendorServer;
import com.dormerio.swiss.mode.FileMode;
import com.dormerio.swiss.mode.MyContent;
import com.dormerio.swiss.skin.SkinManager;
import com.dormerio.swiss.utile.ReceiverPhone;
import com.dormerio.swiss.utile.SharedPreferencesManger;
import com.solvifen.swiss.provide.SWDeviceManager;
import com.solvifen.swiss.standin.StandInHeadset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's jobs that run through HomeAc, from the launcher activity, with the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /** Protocol.DeviceModel 51, which the SDK names "Initech Karaoke W800K" outside Chinese locales. */
    static final int XIAO_MAN = 51;
    /**
     * The title connectedHome waits for once the XIAO_MAN headset is attached.
     */
    static final String NAME = "Initech Karaoke W800K";

    private final AppRunner runner = new AppRunner();
    private VendorServer server;
    /**
     * Set only by connectedHome; it stays null in tests that never connect, which tearDown allows
     * for.
     */
    private StandInHeadset headset;

    @Before
    public void setUp() throws Exception {
        // The SDK, made once per JVM, must meet a headset where it is made; the headset used is
        // switched on once the home screen listens.
        StandInHeadset.attach(XIAO_MAN, "0.5.0").disconnect();
        // Granted up front; aRecordPressWithTheCameraDeniedDoesNotCountDown takes the camera back
        // itself.
        runner.grantPermissions();
        server = new VendorServer();
        server.pointAppHere();
        // A baseline app entry on the server; tests that expect the update dialog publish a higher
        // version over it.
        server.publishApp("Alaya", "1.0", new byte[0]);
    }

    @After
    public void tearDown() {
        // The SDK singleton outlives the test, so a recording it still runs is stopped here.
        SWDeviceManager.getInstance().stopAutoRecord();
        if (headset != null) {
            headset.disconnect();
        }
        server.close();
        // These statics outlive each test, and resetting them keeps one test's connection or
        // update state from reaching the next.
        HomeAc.isConnected = false;
        MyApp.haveNewVersion = false;
    }

    private HomeAc home() {
        // Marks consent as given, the flag that agreeing stores in the first test, so StartAc goes
        // on to HomeAc without the consent dialog.
        SharedPreferencesManger.putBoolean(MyContent.KEY_FIRST_PERMISSION_APPLY_STATE_NEW, true);
        runner.launch();
        runner.runUntil(() -> runner.current() instanceof HomeAc, 5000);
        return (HomeAc) runner.current();
    }

    /**
     * Home once the headset's name shows in the title and its mic is reported (the EQ row then
     * lists the mic presets).
     */
    private HomeAc connectedHome() {
        HomeAc home = home();
        // Attached only now, after home is listening, as setUp's comment requires.
        headset = StandInHeadset.attach(XIAO_MAN, "0.5.0");
        String micEq = home.getString(R.string.eq_mic_item2);
        TextView title = home.findViewById(R.id.tv_title);
        // Both must hold: the name in the title shows the connection, and the mic preset text in
        // the EQ row shows that the mic report has arrived too.
        runner.runUntil(() -> NAME.equals(title.getText().toString())
                && micEq.equals(text(home, R.id.ll_eq_all, 1)), 10000);
        return home;
    }

    private static String text(HomeAc home, int group, int child) {
        return ((TextView) ((ViewGroup) home.findViewById(group)).getChildAt(child)).getText().toString();
    }

    private boolean dialogSays(int message) {
        // True when some dialog is open and the runner's texts include the given string resource.
        return runner.dialogs().size() > 0 && runner.texts().contains(runner.app.getString(message));
    }

    /** Stereo 16-bit tone, loud enough for the noise gate to pass it. */
    private static byte[] tone(int seconds) {
        // 44100 frames a second at 4 bytes a frame (two 16-bit channels), so tone(4) is 705,600
        // bytes; the size is a multiple of 4, so the loop ends exactly when the buffer is full.
        ByteBuffer b = ByteBuffer.allocate(44100 * 4 * seconds).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; b.hasRemaining(); i++) {
            // A 440 Hz sine at amplitude 12000 out of 32767; the right channel is the left one
            // negated.
            short s = (short) (12000 * Math.sin(i * 2 * Math.PI * 440 / 44100));
            b.putShort(s).putShort((short) -s);
        }
        return b.array();
    }

    private void startRecording(HomeAc home) {
        home.findViewById(R.id.btn_record).performClick();
        // Waits past the countdown until the timer row shows.
        runner.runUntil(() -> home.findViewById(R.id.ll_timer).getVisibility() == View.VISIBLE, 8000);
        runner.run(500); // a stop within a second of the start still stops
    }

    private FileMode stopAndOpen(HomeAc home, Class<?> player) {
        home.findViewById(R.id.btn_record).performClick();
        // The second press stops the recording; the player screen that opens carries the new file
        // as its FileMode extra.
        runner.runUntil(() -> player.isInstance(runner.current()), 8000);
        return (FileMode) runner.current().getIntent().getSerializableExtra("FileMode");
    }

    @Test
    public void firstLaunchAsksConsentAgreeingOpensHomeAndLaterLaunchesSkipIt() {
        runner.launch();
        // On a fresh start StartAc shows exactly one dialog, the consent.
        runner.runUntil(() -> runner.dialogs().size() == 1, 5000);
        assertTrue(runner.current() instanceof StartAc);
        runner.tap(R.id.privacyPolicyTv);
        runner.runUntil(() -> runner.current() instanceof WebActivity, 5000);
        // The privacy link opens WebActivity on the policy URL; back returns to StartAc, whose
        // agree button still works.
        assertEquals(MyContent.PRIVACY_POLICY_URL, runner.current().getIntent().getStringExtra(MyContent.URL_TAG));
        runner.current().onBackPressed();
        runner.runUntil(() -> runner.current() instanceof StartAc, 5000);
        runner.tap(R.id.agreeBt);
        runner.runUntil(() -> runner.current() instanceof HomeAc, 5000);
        assertTrue(SharedPreferencesManger.getBoolean(MyContent.KEY_FIRST_PERMISSION_APPLY_STATE_NEW, false));

        HomeAc first = (HomeAc) runner.current();
        int shown = ShadowDialog.getShownDialogs().size();
        // A second launch must open a new HomeAc without showing any further dialog, so the count
        // of shown dialogs stays the same.
        runner.launch();
        runner.runUntil(() -> runner.current() instanceof HomeAc && runner.current() != first, 5000);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theTitleShowsTheHeadsetsNameAndADropSaysDisconnected() {
        HomeAc home = connectedHome();
        headset.disconnect();
        // HomeAc.isConnected is static and serves here as the sign that the drop was handled.
        runner.runUntil(() -> !HomeAc.isConnected, 5000);
        assertEquals(home.getString(R.string.device_disconnect),
                ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void recordingWritesTheHeadsetsPcmAsWavAndOpensTheAudioPlayer() throws Exception {
        HomeAc home = connectedHome();
        byte[] pcm = tone(4);
        headset.streamPcm(pcm);
        startRecording(home);
        FileMode file = stopAndOpen(home, AudioPlayAc.class);

        byte[] wav = Files.readAllBytes(Paths.get(file.getPath()));
        // WAV header fields are read little-endian: channels at 22, sample rate at 24, data size
        // at 40, and samples from byte 44.
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals(2, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        byte[] data = Arrays.copyOfRange(wav, 44, wav.length);
        // More than 44100 bytes is over a quarter second of this stereo 16-bit stream (176,400
        // bytes a second).
        assertTrue(data.length > 44100);
        assertEquals(data.length, header.getInt(40));
        // Once streaming ends, the file's samples must equal the start of the streamed PCM, byte
        // for byte, up to the recorded length.
        runner.runUntil(() -> !headset.isStreaming(), 3000);
        assertArrayEquals(Arrays.copyOf(pcm, data.length), data);
    }

    @Test
    public void recordingIsRefusedWithADialogWhenNoHeadsetIsConnected() {
        HomeAc home = home();
        home.findViewById(R.id.btn_record).performClick();
        // With nothing to wait on, a fixed 300 ms runs before checking that the refusal dialog
        // showed and no countdown began.
        runner.run(300);
        assertTrue(dialogSays(R.string.device_disconnect));
        assertEquals(View.GONE, home.findViewById(R.id.tv_count).getVisibility());
    }

    @Test
    public void withoutAMicRecordingIsRefusedIntoNoMicModeAndWithItTheHeadsetsKeyRecords() {
        HomeAc home = connectedHome();
        // Without a mic the EQ row swaps to speaker presets, and waiting for eq_item2 shows the
        // app has seen the change.
        headset.setExtMic(false);
        runner.runUntil(() -> home.getString(R.string.eq_item2).equals(text(home, R.id.ll_eq_all, 1)), 5000);
        home.findViewById(R.id.btn_record).performClick();
        // The record press is refused with mic_disconnect, yet the headset is still set streaming.
        runner.runUntil(() -> dialogSays(R.string.mic_disconnect) && headset.isStreaming(), 5000);
        assertEquals(View.GONE, home.findViewById(R.id.tv_count).getVisibility());

        headset.setExtMic(true);
        runner.runUntil(() -> home.getString(R.string.eq_mic_item2).equals(text(home, R.id.ll_eq_all, 1)), 5000);
        runner.run(1100);
        // With the mic back, the headset's own record key must start the countdown.
        headset.pressRecordKey();
        runner.runUntil(() -> home.findViewById(R.id.tv_count).getVisibility() == View.VISIBLE, 5000);
    }

    @Test
    public void videoModeRecordsAnMp4AndOpensTheVideoPlayer() throws Exception {
        HomeAc home = connectedHome();
        ((ViewGroup) home.findViewById(R.id.ll_tip)).getChildAt(1).performClick();
        // Clicking the second item of ll_tip switched the screen to video mode; 200 ms lets that
        // take hold before recording.
        runner.run(200);
        startRecording(home);
        FileMode file = stopAndOpen(home, VideoPlayAc.class);

        assertTrue(file.getPath().startsWith(MyApp.videoPath) && file.getPath().endsWith(".mp4"));
        byte[] mp4 = Files.readAllBytes(Paths.get(file.getPath()));
        // An MP4 starts with a box whose type, ftyp, sits at bytes 4 to 7, and a moov box must
        // follow. ISO-8859-1 maps each byte to one char, so the search sees raw bytes.
        assertEquals("ftyp", new String(mp4, 4, 4));
        assertTrue(new String(mp4, "ISO-8859-1").contains("moov"));
    }

    @Test
    public void aNewerFirmwareOnTheProductServerShowsTheBadge() {
        // 0.6.0 is newer than the headset's 0.5.0, so the badge must show; 600 is 0.6.0 through
        // handleVersion.
        server.publishFirmware("W800K", "0.6.0", new byte[1024]);
        HomeAc home = connectedHome();
        runner.runUntil(() -> home.findViewById(R.id.iv_alarm).getVisibility() == View.VISIBLE, 8000);
        assertTrue(MyApp.haveNewVersion);
        assertEquals(600, MyApp.originVersion);
        assertTrue(MyApp.newVersionUrl.startsWith("http://127.0.0.1:"));
    }

    @Test
    public void aNewerAppShowsTheUpdateDialogAndItsForeignApkIsRefused() throws Exception {
        // The packaged resources are an APK of this package that nobody signed.
        server.publishApp("Alaya", "1.1", Files.readAllBytes(Paths.get("target/resources.ap_")));
        home();
        runner.runUntil(() -> dialogSays(com.dormerio.library.R.string.update_dia_title), 8000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Done when the dialogs have closed and the Downloads folder is empty again.
        runner.runUntil(() -> runner.dialogs().isEmpty() && downloads.list().length == 0, 10000);
        runner.run(300);
        // None of the intents in runner.external may be an ACTION_VIEW, so the refused APK is
        // never handed on.
        for (Intent intent : runner.external) {
            assertFalse(Intent.ACTION_VIEW.equals(intent.getAction()));
        }
    }

    @Test
    public void aThreePartAppVersionIsOfferedAndAFailedDownloadClosesItsProgress() {
        // 1.0.1 has three parts, and the update dialog must still appear over the baseline 1.0.
        server.publishApp("Alaya", "1.0.1", new byte[0]);
        home();
        runner.runUntil(() -> dialogSays(com.dormerio.library.R.string.update_dia_title), 8000);
        // Closing the server first makes the download fail after the positive button; the test
        // passes once no dialog is left.
        server.close();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.runUntil(() -> runner.dialogs().isEmpty(), 8000);
    }

    @Test
    public void anOffHookCallStopsARecordingAndBlocksTheNext() {
        HomeAc home = connectedHome();
        headset.streamPcm(tone(4));
        startRecording(home);
        TelephonyManager phone = runner.app.getSystemService(TelephonyManager.class);
        // Going off hook mid-recording ends it, which opens the audio player.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        runner.runUntil(() -> runner.current() instanceof AudioPlayAc, 8000);

        runner.current().finish();
        runner.run(600);
        // The call is still off hook, so a new record press is met with on_the_phone.
        home.findViewById(R.id.btn_record).performClick();
        runner.run(300);
        assertTrue(dialogSays(R.string.on_the_phone));
    }

    @Test
    public void aStoppedPhoneWatcherHearsNoMoreCalls() {
        ReceiverPhone watcher = new ReceiverPhone();
        watcher.init(runner.app);
        int[] offHooks = {0};
        watcher.setPhoneListener(new ReceiverPhone.PhoneStateListeners() {
            public void CallStateIdle() {}
            public void CallStateOffHook() { offHooks[0]++; }
            public void CallStateRinging() {}
        });
        TelephonyManager phone = runner.app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // The idle state in between makes the later off-hook a new change, so a count of 1 means
        // the stopped watcher missed it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        watcher.stop();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(1, offHooks[0]);
    }

    @Test
    public void theCountdownShowsThreeToZeroBeforeRecordingAndASecondPressCancelsIt() {
        HomeAc home = connectedHome();
        headset.streamPcm(tone(4));
        TextView count = home.findViewById(R.id.tv_count);
        List<String> seen = new ArrayList<>();
        home.findViewById(R.id.btn_record).performClick();
        // runUntil polls this lambda, so each distinct visible number is collected in order until
        // the countdown hides.
        runner.runUntil(() -> {
            String t = count.getText().toString();
            if (count.getVisibility() == View.VISIBLE && !seen.contains(t)) {
                seen.add(t);
            }
            return count.getVisibility() == View.GONE;
        }, 8000);
        assertEquals(Arrays.asList("3", "2", "1", "0"), seen);
        runner.runUntil(() -> home.findViewById(R.id.ll_timer).getVisibility() == View.VISIBLE, 3000);
        runner.run(1200);
        stopAndOpen(home, AudioPlayAc.class);
        runner.current().finish();
        runner.run(1200);

        // A second press 1200 ms in, during the countdown, cancels it: nothing streams, no count
        // shows and HomeAc stays current.
        home.findViewById(R.id.btn_record).performClick();
        runner.run(1200);
        home.findViewById(R.id.btn_record).performClick();
        runner.run(4000);
        assertEquals(View.GONE, count.getVisibility());
        assertFalse(headset.isStreaming());
        assertTrue(home == runner.current());
    }

    @Test
    public void aCountdownCancelledAndPressedAgainWithinASecondCountsFromThree() {
        HomeAc home = connectedHome();
        headset.streamPcm(tone(4));
        TextView count = home.findViewById(R.id.tv_count);
        home.findViewById(R.id.btn_record).performClick();
        // Cancel at 2, then press again 500 ms later: the new countdown must start over from 3
        // rather than resume.
        runner.runUntil(() -> "2".equals(count.getText().toString()), 3000);
        home.findViewById(R.id.btn_record).performClick();
        runner.run(500);
        home.findViewById(R.id.btn_record).performClick();
        List<String> seen = new ArrayList<>();
        runner.runUntil(() -> {
            if (count.getVisibility() == View.VISIBLE && !seen.contains(count.getText().toString())) {
                seen.add(count.getText().toString());
            }
            return count.getVisibility() == View.GONE;
        }, 8000);
        assertEquals(Arrays.asList("3", "2", "1", "0"), seen);
    }

    @Test
    public void aRecordPressWithTheCameraDeniedDoesNotCountDown() {
        HomeAc home = connectedHome();
        shadowOf(runner.app).denyPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.btn_record).performClick();
        runner.runUntil(() -> shadowOf(home).getLastRequestedPermission() != null, 3000);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // A new int array holds 0, which is PERMISSION_GRANTED, so only the last answer needs
        // setting.
        int[] answers = new int[asked.requestedPermissions.length]; // all granted but the camera, asked last
        answers[answers.length - 1] = PackageManager.PERMISSION_DENIED;
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        runner.run(300);
        assertEquals(View.GONE, home.findViewById(R.id.tv_count).getVisibility());
    }

    @Test
    public void anErrorPageForTheProductListLeavesTheAppRunning() {
        MyContent.PRODUCTS_URL = server.url("/none"); // a 404 with an empty body
        connectedHome();
        runner.run(1000);
        // ShadowProcess records a kill, so a handler ending the process over the bad answer would
        // show here.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void versionsCompareByDottedParts() {
        HomeAc home = home();
        // Parts are weighted from the right by powers of 100: 1.2.3 is 1×10000 + 2×100 + 3 =
        // 10203, and 1.10 is 1×100 + 10 = 110.
        assertEquals(10203, home.handleVersion("1.2.3"));
        assertEquals(110, home.handleVersion("1.10"));
        assertEquals(0, home.handleVersion(""));
        // Parts compare as numbers, not strings: 0.10.0 gives 1000 and 0.9.9 gives 909.
        assertTrue(home.handleVersion("0.10.0") > home.handleVersion("0.9.9"));
    }

    @Test
    public void theHomeScreenTakesTheStoredSkinAndChangesItOnReturn() {
        SharedPreferencesInfo prefs = new SharedPreferencesInfo(runner.app);
        // Storing black before launch decides how the home screen first looks.
        prefs.SaveString(SkinManager.SKIN_KEY, SkinManager.Skin_BLACK);
        HomeAc home = home();
        TextView title = home.findViewById(R.id.tv_title);
        assertEquals(View.VISIBLE, home.findViewById(R.id.myVoiceView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.myVoiceView_white).getVisibility());
        assertEquals(home.getColor(R.color.black_colorMainText), title.getCurrentTextColor());

        runner.start(new Intent(home, AboutAc.class));
        // The stored skin changes while AboutAc is on top, and HomeAc must pick it up when it
        // comes back.
        prefs.SaveString(SkinManager.SKIN_KEY, SkinManager.Skin_WITHE);
        runner.current().finish();
        runner.runUntil(() -> runner.current() == home, 3000);
        runner.run(200);
        assertEquals(View.GONE, home.findViewById(R.id.myVoiceView).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.myVoiceView_white).getVisibility());
        assertEquals(home.getColor(R.color.white_colorMainText), title.getCurrentTextColor());
    }
}
