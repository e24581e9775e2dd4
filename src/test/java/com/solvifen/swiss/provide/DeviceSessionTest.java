package com.solvifen.swiss.provide;

import static com.solvifen.swiss.standin.StandInHeadset.runUntil;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solvifen.swiss.provide.enums.ANSLevel;
import com.solvifen.swiss.provide.enums.LightState;
import com.solvifen.swiss.provide.enums.MicPresetEQ;
import com.solvifen.swiss.provide.enums.RecordMode;
import com.solvifen.swiss.provide.enums.SoundEffect;
import com.solvifen.swiss.provide.enums.SpkPresetEQ;
import com.solvifen.swiss.provide.enums.State;
import com.solvifen.swiss.provide.enums.UpgradeState;
import com.solvifen.swiss.provide.listeren.OnUpgradeListener;
import com.solvifen.swiss.provide.listeren.OnEQListener;
import com.solvifen.swiss.provide.listeren.OnReadListener;
import com.solvifen.swiss.provide.listeren.OnSwissListener;
import com.solvifen.swiss.sdk.protocol.Protocol.ButtonEvent;
import com.solvifen.swiss.sdk.protocol.Protocol.DeviceFeature;
import com.solvifen.swiss.sdk.protocol.Protocol.DspParam;
import com.solvifen.swiss.sdk.protocol.Protocol.MessageType;
import com.solvifen.swiss.sdk.protocol.Protocol.MicGainParam;
import com.solvifen.swiss.sdk.protocol.Protocol.MonitorChannel;
import com.solvifen.swiss.sdk.PermissionChecker;
import com.solvifen.swiss.sdk.module.headset.RfcommSocketChannel;
import com.solvifen.swiss.sdk.protocol2.ProtocolManager;
import com.solvifen.swiss.standin.StandInHeadset;
import com.solvifen.swiss.standin.StandInLicenceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceSessionTest {
    /** Protocol.DeviceModel.XIAO_MAN, named "Initech Karaoke W800K" outside Chinese locales. */
    static final int XIAO_MAN = 51;

    private StandInHeadset headset;
    /**
     * Each state change is kept in arrival order as the name, a slash and the connected flag.
     */
    private final List<String> states = new CopyOnWriteArrayList<>();
    private int records;

    @Before
    public void setUp() {
        SWSDKManager.init(RuntimeEnvironment.getApplication(), "client", "secret");
        headset = StandInHeadset.attach(XIAO_MAN, "0.5.0");
    }

    @After
    public void tearDown() {
        headset.disconnect();
    }

    /**
     * Registers the listener before connect so the first state is not missed, and returns only
     * once at least one state has arrived.
     */
    private SWDeviceManager connect() {
        SWDeviceManager sdk = SWDeviceManager.getInstance();
        sdk.setOnSwissListener(new OnSwissListener() {
            @Override
            public void onDeviceState(String name, boolean connected) {
                states.add(name + "/" + connected);
            }

            @Override
            public void onRecord() {
                records++;
            }
        });
        sdk.connect();
        runUntil(() -> !states.isEmpty(), 10000);
        return sdk;
    }

    /**
     * Progress and states share one list so their order is kept. Progress reads as current/total,
     * so 300 of 500 bytes is "300/500".
     */
    private static OnUpgradeListener upgradeEvents(List<Object> events) {
        return new OnUpgradeListener() {
            @Override
            public void onReceive(long current, long total) {
                events.add(current + "/" + total);
            }

            @Override
            public void onUpgrade(UpgradeState state) {
                events.add(state);
            }
        };
    }

    /** A firmware file: a 20-byte header with the sizes of its two images at 12 and 16, then the bytes given. */
    private static String firmware(int first, int second, byte[] images) throws IOException {
        // Each size is written as a 16-bit little-endian value, so 300 becomes 0x2C at 12 and 0x01
        // at 13. Only the low 16 bits are written, so sizes must stay below 65536.
        byte[] header = new byte[20];
        header[12] = (byte) first;
        header[13] = (byte) (first >> 8);
        header[16] = (byte) second;
        header[17] = (byte) (second >> 8);
        File file = File.createTempFile("firmware", ".bin");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header);
            out.write(images);
        }
        return file.getPath();
    }

    /** The SDK's end of an RFCOMM link, connected, reading from the stream given. */
    private static class Link extends RfcommSocketChannel {
        /**
         * Connects to a fixed address first, then swaps in the given stream, so reads come from
         * the test's bytes.
         */
        Link(InputStream in) {
            connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("12:FC:08:09:09:09"));
            inputStream = in;
        }

        int read(byte[] into, int offset) {
            return readInto(into, offset);
        }
    }

    @Test
    public void connectShowsTheNameAndFirmwareAndADropIsReported() {
        SWDeviceManager sdk = connect();
        assertEquals("Initech Karaoke W800K/true", states.get(0));
        assertEquals("0.5.0", sdk.getDeviceInfo().getFirmwareVersion());
        assertTrue(sdk.isConnected());
        // the connect broadcast carries this app's key, so it goes to this app alone
        Application app = RuntimeEnvironment.getApplication();
        // Every connect broadcast must carry this app's package and no other.
        assertEquals(Collections.singletonList(app.getPackageName()), shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "action_swiss_other_app_connect".equals(i.getAction())).map(Intent::getPackage).distinct()
                .collect(Collectors.toList()));

        headset.pressRecordKey();
        runUntil(() -> records == 1, 5000);

        // The drop is reported as a second state with an empty name and false.
        headset.disconnect();
        runUntil(() -> states.size() == 2, 5000);
        assertEquals("/false", states.get(1));
        assertFalse(sdk.isConnected());
    }

    @Test
    public void settersReachTheHeadsetAsTheirPacketsAndItsReportsFireTheListeners() {
        SWDeviceManager sdk = connect();
        List<Object> heard = new CopyOnWriteArrayList<>();
        AtomicReference<Boolean> devocal = new AtomicReference<>();
        sdk.setOnEffectListener(effect -> heard.add("effect " + effect));
        sdk.setOnReverberListener(value -> heard.add("reverb " + value));
        sdk.setOnDevocalListener(devocal::set);
        sdk.setOnEQListener(new OnEQListener() {
            @Override
            public void micEQChange(MicPresetEQ eq) {
                heard.add(eq);
            }

            @Override
            public void spkEQChange(SpkPresetEQ eq) {
                heard.add(eq);
            }
        });
        sdk.setOnBatteryListener(level -> heard.add("battery " + level));
        sdk.setOnExtMicStatusListener(plugged -> heard.add("mic " + plugged));
        sdk.setOnButtonEventListener(pressed -> heard.add("button " + pressed));
        sdk.setOnJaceStatusListener(plugged -> heard.add("jack " + plugged));

        // Each setter is checked through the listener fed by the headset's report. The children
        // effect comes back as 3, and a reverb of 150 comes back as 100.
        sdk.setSoundEffect(SoundEffect.CHILDREN);
        runUntil(() -> heard.contains("effect 3"), 5000);
        sdk.setReverber(150);
        runUntil(() -> heard.contains("reverb 100"), 5000);
        sdk.setMicEQ(MicPresetEQ.HIGH);
        sdk.setSpkEQ(SpkPresetEQ.SUBWOOFER);
        runUntil(() -> heard.contains(MicPresetEQ.HIGH) && heard.contains(SpkPresetEQ.SUBWOOFER), 5000);
        sdk.setSnapDevocal(State.OPEN);
        runUntil(() -> Boolean.TRUE.equals(devocal.get()), 5000);
        // Opening snap devocal reaches the headset as 0x10 for MUSIC_DEVOCAL, the same value the
        // ring choice on the settings screen sends.
        assertEquals((Integer) 0x10, headset.lastValue(MessageType.EFFECT_PARAM, DspParam.MUSIC_DEVOCAL.getCode()));

        headset.setBattery(3825);
        headset.setExtMic(false);
        headset.sendButton(ButtonEvent.BUTTON_PRESSED);
        headset.sendButton(ButtonEvent.BUTTON_RELEASE);
        headset.sendButton(ButtonEvent.JACK_UNPLUGGED);
        headset.setExtMic(true);
        // Waiting until mic true is the last entry makes sure all six reports have arrived. The
        // setters above add earlier entries, so the check starts at the battery report.
        runUntil(() -> heard.contains("jack false") && "mic true".equals(heard.get(heard.size() - 1)), 5000);
        assertEquals(Arrays.asList("battery 50", "mic false", "button true", "button false", "jack false", "mic true"),
                heard.subList(heard.indexOf("battery 50"), heard.size()));

        // None of these setters has a listener, so they are checked against the headset's last
        // stored values once the last one lands.
        sdk.setMonitor(40);
        sdk.setAgc(State.OPEN);
        sdk.setAns(ANSLevel.LEVEL_2);
        sdk.setMusicMix(State.OPEN);
        sdk.setMicEffect(7);
        sdk.setLightState(LightState.BREATHING);
        sdk.setRecordMode(RecordMode.DRY_CLOSE);
        sdk.setRecordMode(RecordMode.DEVOCAL_OPEN);
        sdk.setRecordMode(RecordMode.REVERT);
        // REVERT after DEVOCAL_OPEN must leave the headset with the value of DRY_CLOSE, the mode
        // set before it.
        runUntil(() -> Integer.valueOf(RecordMode.DRY_CLOSE.getValue())
                .equals(headset.lastValue(MessageType.EFFECT_PARAM, DspParam.DSP_SIGFLOW_BITMAP.getCode())), 5000);
        // One monitor level of 40 sets both the mic gain and the monitor channel to 40.
        assertEquals((Integer) 40, headset.lastValue(MessageType.MIC_PARAM, MicGainParam.MIC_BOTH_CHANNEL_G.getCode()));
        assertEquals((Integer) 40, headset.lastValue(MessageType.MONITOR, MonitorChannel.MONITOR_BOTH_CHANNEL.getCode()));
        assertEquals((Integer) 1, headset.lastValue(MessageType.AGC_PARAM, 0));
        assertEquals((Integer) 2, headset.lastValue(MessageType.ANS_PARAM, 0));
        assertEquals((Integer) 100, headset.lastValue(MessageType.EFFECT_PARAM, DspParam.MUSIC_MIXER.getCode()));
        assertEquals((Integer) 7, headset.lastValue(MessageType.EFFECT_PARAM, DspParam.REVB_TYPE.getCode()));
        assertEquals((Integer) 3, headset.lastValue(MessageType.EXTEND_PARAMTERS, DeviceFeature.LED_PATTERN.getCode()));
    }

    @Test
    public void aRecordingYieldsThePcmTheHeadsetSent() {
        SWDeviceManager sdk = connect();
        // Seven frames of 194 bytes of seeded random data, so a failure repeats the same way.
        byte[] pcm = new byte[194 * 7];
        new Random(3).nextBytes(pcm);
        headset.streamPcm(pcm);
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        AtomicLong pts = new AtomicLong();
        AtomicBoolean ended = new AtomicBoolean();
        sdk.startAutoRecord(new OnReadListener() {
            @Override
            public void onRead(byte[] chunk, long total, long extra) {
                got.write(chunk, 0, chunk.length);
                pts.set(total);
            }

            @Override
            public void onReadEnd() {
                ended.set(true);
            }
        }, false, false);
        // The listener's total grows with each chunk, and reaching the full length means every
        // byte arrived. The headset keeps streaming until stopAutoRecord.
        runUntil(() -> pts.get() == pcm.length, 5000);
        assertTrue(headset.isStreaming());
        sdk.stopAutoRecord();
        // Stopping must both end the read with onReadEnd and stop the headset's stream before the
        // bytes are compared.
        runUntil(() -> ended.get() && !headset.isStreaming(), 5000);
        assertArrayEquals(pcm, got.toByteArray());
    }

    @Test
    public void aFirmwareFileIsSentInFullAndEndsInSuccess() throws IOException {
        SWDeviceManager sdk = connect();
        byte[] first = new byte[300];
        byte[] second = new byte[200];
        new Random(5).nextBytes(first);
        new Random(6).nextBytes(second);
        byte[] images = new byte[500];
        System.arraycopy(first, 0, images, 0, 300);
        System.arraycopy(second, 0, images, 300, 200);
        String file = firmware(300, 200, images);
        List<Object> events = new CopyOnWriteArrayList<>();
        sdk.startUpgrade(file, upgradeEvents(events));
        List<Object> again = new CopyOnWriteArrayList<>();
        // A second upgrade started while the first runs must get no events at all, not even a
        // failure.
        sdk.startUpgrade(file, upgradeEvents(again)); // while the first one runs
        runUntil(() -> events.contains(UpgradeState.SUCCESS), 20000);
        assertEquals(Collections.emptyList(), again);
        assertFalse(events.contains(UpgradeState.TIME_OUT));
        // "300/500" shows that progress is counted across both images, with the first one done.
        assertTrue(events.contains("300/500"));
        runUntil(() -> headset.firmwareImages().size() == 2, 5000);
        assertArrayEquals(first, headset.firmwareImages().get(0));
        assertArrayEquals(second, headset.firmwareImages().get(1));
    }

    @Test
    public void anUnansweredUpgradeIsSentAgainWithFreshChecksums() throws IOException {
        SWDeviceManager sdk = connect();
        byte[] image = new byte[200];
        new Random(8).nextBytes(image);
        List<Object> events = new CopyOnWriteArrayList<>();
        // Sizes 0 and 200 mean the file holds only the second image.
        sdk.startUpgrade(firmware(0, image.length, image), upgradeEvents(events)); // a second image alone
        // With the data listener removed, the SDK never hears the headset's progress, so its timer
        // must run out.
        ProtocolManager.getInstance().setDataListener(null); // the headset's progress goes unheard
        runUntil(() -> {
            // Each poll runs a second of main looper time, so the SDK's timeout can fire without
            // waiting for it in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return events.contains(UpgradeState.TIME_OUT);
        }, 10000);
        // After the timeout the upgrade is sent again. It must finish with exactly one image,
        // equal to the one in the file.
        runUntil(() -> events.contains(UpgradeState.SUCCESS) && headset.firmwareImages().size() == 1, 10000);
        assertArrayEquals(image, headset.firmwareImages().get(0));
    }

    @Test
    public void aFirmwareFileShorterThanItsHeaderSaysFails() throws IOException {
        SWDeviceManager sdk = connect();
        List<Object> events = new CopyOnWriteArrayList<>();
        // The header promises 500 bytes of images but only 100 follow, which must end in FAIL.
        sdk.startUpgrade(firmware(300, 200, new byte[100]), upgradeEvents(events));
        runUntil(() -> events.contains(UpgradeState.FAIL), 5000);
    }

    @Test
    public void theLinkWaitsForABodyThatComesLateAndStopsWhereTheStreamEnds() throws Exception {
        // available() reports 0 while 8 bytes are there, which checks that readInto keeps reading
        // instead of stopping when nothing is reported available.
        Link late = new Link(new ByteArrayInputStream(new byte[8]) {
            @Override
            public synchronized int available() {
                return 0; // a header was read, its body is not there yet
            }
        });
        // Reading at offset 4 into 12 bytes fills the last 8 and returns 8.
        assertEquals(8, late.read(new byte[12], 4));
        Link cut = new Link(new ByteArrayInputStream(new byte[2])); // the headset's end closes two bytes into a header
        // The stream ends after 2 of the 4 bytes asked for, and the read must return those 2.
        // Running it on another thread with a two-second limit turns a hang into a timeout
        // failure.
        assertEquals(2, (int) Executors.newSingleThreadExecutor().submit(() -> cut.read(new byte[4], 0)).get(2, TimeUnit.SECONDS));
    }

    @Test
    public void anUnsupportedModelGetsNoSupport() {
        // Model 16 replaces the headset attached in setUp.
        headset = StandInHeadset.attach(16, "0.5.0"); // Protocol.DeviceModel.S_MIC, "Acme SMIC"
        SWDeviceManager sdk = connect();
        assertEquals("Acme SMIC/true", states.get(0));
        AtomicReference<UpgradeState> state = new AtomicReference<>();
        sdk.startUpgrade("/no/such/file", new OnUpgradeListener() {
            @Override
            public void onReceive(long current, long total) {
            }

            @Override
            public void onUpgrade(UpgradeState s) {
                state.set(s);
            }
        });
        // NO_SUPPORT is checked right after the call with no wait, so it comes back synchronously,
        // and the model check wins over the missing file.
        assertEquals(UpgradeState.NO_SUPPORT, state.get());
    }

    @Test
    public void theDelayTestShowsItsDialogAndReports() {
        SWDeviceManager sdk = connect();
        byte[] pcm = new byte[194 * 2];
        new Random(7).nextBytes(pcm);
        headset.streamPcm(pcm);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Long.MIN_VALUE marks that no delay has been reported yet.
        AtomicLong delay = new AtomicLong(Long.MIN_VALUE);
        sdk.obtainDelay(activity, delay::set);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(com.solvifen.swiss.R.id.swiss_dialog_message)).getText().toString();
        // The dialog's message must name the connected model.
        assertTrue(text, text.contains("Initech Karaoke W800K"));
        runUntil(() -> delay.get() != Long.MIN_VALUE, 5000);
        // A reported delay is never negative. Once it is in, the dialog closes and the headset
        // stops streaming.
        assertTrue(delay.get() >= 0);
        assertFalse(dialog.isShowing());
        runUntil(() -> !headset.isStreaming(), 5000);
    }

    @Test
    public void theHeadsetsSerialGoesToTheLicenceServerWhichRefuses() throws IOException {
        StandInLicenceServer server = StandInLicenceServer.start();
        try {
            connect();
            byte[] sn = "SN-0123456789AB!".getBytes();
            // The headset asks for the licence with its serial and an eight-byte machine code, and
            // the SDK passes them on to the licence server.
            headset.sendSnChallenge(sn, new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
            runUntil(() -> !server.requests().isEmpty(), 5000);
            assertEquals("534E2D30313233343536373839414221", server.requests().get(0).get("sn"));
            // The machine code arrives as uppercase hex of its bytes, so 1 to 8 read
            // 0102030405060708. client_id is the one given to SWSDKManager.init.
            assertEquals("0102030405060708", server.requests().get(0).get("machine_code"));
            assertEquals("client", server.requests().get(0).get("client_id"));

            AtomicReference<String> answer = new AtomicReference<>();
            PermissionChecker.check("X", "Y", (support, message, error) -> answer.set(support + " " + message));
            runUntil(() -> answer.get() != null, 5000);
            assertEquals("false serial number X is not licensed", answer.get());
        } finally {
            // Stopping the server in finally frees it even when an assertion fails.
            server.stop();
        }
    }
}
