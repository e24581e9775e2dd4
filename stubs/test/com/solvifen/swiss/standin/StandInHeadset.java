/*
 * Stand-in for the Bluetooth karaoke headset, behind Robolectric's Bluetooth shadows: a bonded
 * device on the HEADSET profile whose RFCOMM socket streams this class serves from a thread of its
 * own. It speaks the frames the SDK's encoders build and its handlers parse (layout: see
 * DefaultAudioProcessor): it answers the init request with a device-info frame (model code,
 * firmware version), then reports its battery and, when plugged, its external mic; it echoes mic
 * and speaker EQ presets and answers every effect setting with the full effect report; it answers
 * time sync; it streams the PCM given to streamPcm as audio frames between stream start and stop
 * (in 194-byte codec frames when the stream asks for QCELT, the PCM passing the codec stand-ins
 * unchanged); it acknowledges firmware data with the byte count received and keeps each image whose
 * checksum matches; and it can press keys.
 *
 * The SDK (SWDeviceManager) is made once per test JVM and keeps the headset proxy it got first, so
 * attach() (or installBluetooth()) must run before anything touches SWDeviceManager, and every
 * later attach reuses that proxy. After SWSDKManager.init, attach() makes the SDK if need be and
 * broadcasts the headset's connection. It first detaches a headset a former test left attached.
 */
package com.solvifen.swiss.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import com.solvifen.swiss.provide.SWDeviceManager;
import com.solvifen.swiss.sdk.SDKHelper;
import com.solvifen.swiss.sdk.codec.ByteUtils;
import com.solvifen.swiss.sdk.product.SdkConfig;
import com.solvifen.swiss.sdk.protocol.Protocol.ButtonEvent;
import com.solvifen.swiss.sdk.protocol.Protocol.DspParam;
import com.solvifen.swiss.sdk.protocol.Protocol.EqParam;
import com.solvifen.swiss.sdk.protocol.Protocol.MessageType;
import com.solvifen.swiss.sdk.protocol.Protocol.MicGainParam;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class StandInHeadset {
    public static final String ADDRESS = "12:FC:08:01:02:03";
    static final int QCELT_FRAME = 194;
    static final int QCELT = 190;
    private static final String OTHER_APP_ACTION = "action_swiss_other_app_connect";

    private static BluetoothHeadset proxy;
    private static BroadcastReceiver sdkReceiver;
    private static StandInHeadset current;

    private final int modelCode;
    private final int firmware;
    private final BluetoothDevice device;
    private final OutputStream toSdk;
    private final DataInputStream fromSdk;
    private final List<byte[]> packets = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> lastValues = new HashMap<>();
    private final List<byte[]> images = Collections.synchronizedList(new ArrayList<>());
    private final ByteArrayOutputStream pcmQueue = new ByteArrayOutputStream();
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private final Thread thread;
    private volatile boolean running = true;
    private volatile boolean streaming;
    private volatile int codec;
    private volatile int batteryMv = 4000;
    private volatile boolean extMic = true;
    private int sequence;
    private long imageSize;
    private int reverb;
    private int musicMix;
    private int recordMode;
    private int devocal;
    private int effect;
    private long clockBase;
    private long clockSetAt;

    private StandInHeadset(int modelCode, String firmwareVersion) {
        this.modelCode = modelCode;
        this.firmware = version(firmwareVersion);
        installBluetooth();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setConnected(true);
        shadowOf(proxy).addConnectedDevice(device);
        try {
            ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(SdkConfig.SERIAL_PORT_UUID));
            toSdk = socket.getInputStreamFeeder();
            fromSdk = new DataInputStream(socket.getOutputStreamSink());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        thread = new Thread(this::serve, "stand-in-headset");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * A headset of this model code (Protocol.DeviceModel) and firmware version ("0.5.0"), bonded and
     * connected on the HEADSET profile; the SDK connects to it on SWDeviceManager.connect().
     */
    public static StandInHeadset attach(int modelCode, String firmwareVersion) {
        if (current != null) {
            current.disconnect();
        }
        current = new StandInHeadset(modelCode, firmwareVersion);
        if (SDKHelper.getContext() != null) {
            SWDeviceManager.getInstance();
            tellSdk(BluetoothProfile.STATE_CONNECTED);
        }
        return current;
    }

    /**
     * Bluetooth on, BLUETOOTH_CONNECT granted and the HEADSET proxy (the same one every test) in
     * place, with no headset connected yet.
     */
    public static void installBluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        if (proxy == null) {
            proxy = Shadow.newInstanceOf(BluetoothHeadset.class);
        }
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, proxy);
    }

    /**
     * Runs the main looper (10 ms of its clock at a time) until the condition holds.
     *
     * @throws AssertionError after timeoutMs of real time
     */
    public static void runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.nanoTime() + timeoutMs * 1_000_000;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for the headset");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The link drops: the SDK hears the headset profile disconnect, and this headset stops.
     */
    public void disconnect() {
        if (!running) {
            return;
        }
        tellSdk(BluetoothProfile.STATE_DISCONNECTED);
        running = false;
        try {
            thread.join(2000);
        } catch (InterruptedException ignored) {
        }
        shadowOf(proxy).removeDevice(device);
        if (current == this) {
            current = null;
        }
    }

    /**
     * Broadcasts the headset's A2DP state as the system does. The SDK registers its receiver once,
     * in the test that made it (and gets the profile proxy before it listens to it, so it connects
     * on this broadcast); the receiver is kept to tell the SDK in later tests, whose broadcasts no
     * longer reach it.
     */
    private static void tellSdk(int state) {
        Application app = RuntimeEnvironment.getApplication();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(OTHER_APP_ACTION)) {
                sdkReceiver = w.broadcastReceiver;
            }
        }
        Intent intent = new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, state);
        if (shadowOf(app).hasReceiverForIntent(intent)) {
            app.sendBroadcast(intent);
        } else if (sdkReceiver != null) {
            sdkReceiver.onReceive(app, intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every well-formed packet the SDK has sent, keep-alives and init request included. */
    public List<byte[]> packetsReceived() {
        synchronized (packets) {
            return new ArrayList<>(packets);
        }
    }

    /** The last value the SDK set for this message type and parameter id, or null. */
    public Integer lastValue(MessageType type, int param) {
        synchronized (lastValues) {
            return lastValues.get(type.getCode() + "/" + param);
        }
    }

    /** Firmware images received in full, each with the checksum the SDK sent for it. */
    public List<byte[]> firmwareImages() {
        synchronized (images) {
            return new ArrayList<>(images);
        }
    }

    public boolean isStreaming() {
        return streaming;
    }

    /** Queues PCM for the audio stream; it is sent while the SDK keeps the stream on. */
    public void streamPcm(byte[] pcm) {
        synchronized (pcmQueue) {
            pcmQueue.write(pcm, 0, pcm.length);
        }
    }

    /** The key the SDK takes for "record" (ButtonEvent.POWER_BUTTON, calls OnSwissListener.onRecord). */
    public void pressRecordKey() {
        sendButton(ButtonEvent.POWER_BUTTON);
    }

    public void setExtMic(boolean plugged) {
        extMic = plugged;
        sendButton(plugged ? ButtonEvent.EXT_KMIKE_PLUGGED : ButtonEvent.EXT_KMIKE_UNPLUGGED);
    }

    /** Battery voltage in mV (3400 and below reads as empty, 4250 and above as full); reported at once. */
    public void setBattery(int millivolts) {
        batteryMv = millivolts;
        send(MessageType.STATUS_INFO, entries(0, 0, 1, millivolts));
    }

    /** Reports a button event; its code is its place in Protocol.ButtonEvent. */
    public void sendButton(ButtonEvent event) {
        send(MessageType.BUTTON_PRESSED, entries(event.ordinal(), 0));
    }

    /** Asks for the licence check: a 16-byte serial number and an 8-byte machine code. */
    public void sendSnChallenge(byte[] sn, byte[] machineCode) {
        byte[] payload = new byte[28];
        payload[1] = 28;
        System.arraycopy(sn, 0, payload, 4, 16);
        System.arraycopy(machineCode, 0, payload, 20, 8);
        send(MessageType.SN_AUTH_CHALLENGE, payload);
    }

    private void serve() {
        while (running) {
            try {
                if (fromSdk.available() >= 4) {
                    byte[] head = new byte[4];
                    fromSdk.readFully(head);
                    int size = ByteUtils.readInt(head, 2, 3);
                    if ((head[0] & 0xff) != 0xff || head[1] != 0x5a || size < 9) {
                        continue;
                    }
                    byte[] packet = new byte[size];
                    System.arraycopy(head, 0, packet, 0, 4);
                    fromSdk.readFully(packet, 4, size - 4);
                    onPacket(packet);
                } else if (!(streaming && sendAudio())) {
                    Thread.sleep(2);
                }
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
    }

    private void onPacket(byte[] p) {
        if (!ByteUtils.verifyChecksum(p, 0, 8, p[8])) {
            return;
        }
        packets.add(p);
        if (p.length == 9) {
            return; // keep-alive
        }
        if (p[11] != 'S' || p[12] != 'S') {
            sendDeviceInfo(); // the SDK's init request (DeviceController.sendInitPacket)
            return;
        }
        if (p.length < 18 || !ByteUtils.verifyChecksum(p, 9, p.length - 1, p[p.length - 1])) {
            return;
        }
        MessageType type = MessageType.fromCode(ByteUtils.readInt(p, 15, 16));
        if (type == null) {
            return;
        }
        int param = ByteUtils.readInt(p, 19, 20);
        int value = ByteUtils.readInt(p, 21, 22);
        switch (type) {
            case DFU_BEGIN:
                imageSize = ByteUtils.readLong(p, 21, 24);
                image.reset();
                return;
            case DFU_DATA:
                image.write(p, 17, p.length - 18);
                send(MessageType.DFU_DATA, new byte[]{(byte) (image.size() >> 24), (byte) (image.size() >> 16),
                        (byte) (image.size() >> 8), (byte) image.size()});
                return;
            case DFU_END:
                byte[] received = image.toByteArray();
                long sum = 0;
                for (byte b : received) {
                    sum += b & 0xff;
                }
                if (received.length == imageSize && sum == ByteUtils.readLong(p, 21, 24)) {
                    images.add(received);
                }
                return;
            case NTP_SYNC:
            case NTP_DELAY_RESP:
            case NTP_DELAY_RESP_FINAL:
                clockBase = ByteUtils.readLong(p, 19, 22);
                clockSetAt = System.currentTimeMillis();
                if (type == MessageType.NTP_SYNC) {
                    send(MessageType.NTP_DELAY_REQ, entries(0, 0));
                }
                return;
            case AUDIO_BEGIN:
                codec = value;
                streaming = true;
                break;
            case AUDIO_END:
                streaming = false;
                break;
            default:
                break;
        }
        synchronized (lastValues) {
            lastValues.put(type.getCode() + "/" + param, value);
        }
        if (type == MessageType.MIC_PARAM && param == MicGainParam.SYS_PRESET_EQ.getCode()) {
            send(type, entries(param, value));
        } else if (type == MessageType.SPK_PARAM && param == EqParam.SYS_PRESET_EQ.getCode()) {
            send(type, entries(param, value));
        } else if (type == MessageType.EFFECT_PARAM) {
            onEffect(param, value);
        }
    }

    /** Keeps the DSP state and answers with all of it: reverb, music mix, mode byte, effect. */
    private void onEffect(int param, int value) {
        if (param == DspParam.REVB_RATIO.getCode()) {
            reverb = value;
        } else if (param == DspParam.MUSIC_MIXER.getCode()) {
            musicMix = value;
        } else if (param == DspParam.MUSIC_DEVOCAL.getCode()) {
            devocal = value >> 4;
        } else if (param == DspParam.DSP_SIGFLOW_BITMAP.getCode()) {
            recordMode = value;
        } else if (param == DspParam.SOUND_EFFECT.getCode()) {
            effect = value;
        }
        // byte 34 of the report: devocal in bits 6-7 over the record mode
        int modeByte = (devocal << 6) | (recordMode & 0x3f);
        send(MessageType.EFFECT_PARAM, entries(DspParam.REVB_RATIO.getCode(), reverb, DspParam.MUSIC_MIXER.getCode(), musicMix,
                DspParam.DSP_SIGFLOW_BITMAP.getCode(), modeByte, DspParam.SOUND_EFFECT.getCode(), effect));
    }

    private void sendDeviceInfo() {
        // model, protocol, firmware, hardware, codec, manufacture, licensed-for
        send(MessageType.CUR_VERSION, entries(0, modelCode, 1, 0x1000, 2, firmware, 3, 0x1000, 4, 0x1000, 5, 0x0001, 6, 0));
        setBattery(batteryMv);
        if (extMic) {
            sendButton(ButtonEvent.EXT_KMIKE_PLUGGED);
        }
    }

    /** One audio frame (AUDIO_STREAM_VER: device time, then PCM) from the queue, if enough waits. */
    private boolean sendAudio() {
        byte[] pcm;
        synchronized (pcmQueue) {
            int step = codec == QCELT ? QCELT_FRAME : 1;
            int n = Math.min(pcmQueue.size(), codec == QCELT ? 4 * QCELT_FRAME : 512) / step * step;
            if (n == 0) {
                return false;
            }
            byte[] all = pcmQueue.toByteArray();
            pcm = new byte[n];
            System.arraycopy(all, 0, pcm, 0, n);
            pcmQueue.reset();
            pcmQueue.write(all, n, all.length - n);
        }
        long time = clockSetAt == 0 ? 0 : clockBase + System.currentTimeMillis() - clockSetAt;
        byte[] payload = new byte[4 + pcm.length];
        for (int i = 0; i < 4; i++) {
            payload[i] = (byte) (time >> (24 - 8 * i));
        }
        System.arraycopy(pcm, 0, payload, 4, pcm.length);
        send(MessageType.AUDIO_STREAM_VER, payload);
        return true;
    }

    /** Payload of 6-byte entries {size 6, parameter id, value} from id/value pairs. */
    private static byte[] entries(int... idValue) {
        byte[] out = new byte[idValue.length * 3];
        for (int i = 0; i < idValue.length / 2; i++) {
            out[6 * i + 1] = 6;
            out[6 * i + 2] = (byte) (idValue[2 * i] >> 8);
            out[6 * i + 3] = (byte) idValue[2 * i];
            out[6 * i + 4] = (byte) (idValue[2 * i + 1] >> 8);
            out[6 * i + 5] = (byte) idValue[2 * i + 1];
        }
        return out;
    }

    private synchronized void send(MessageType type, byte[] payload) {
        if (!running) {
            return;
        }
        int size = 17 + payload.length + 1;
        byte[] f = new byte[size];
        f[0] = (byte) 0xff;
        f[1] = 0x5a;
        f[2] = (byte) (size >> 8);
        f[3] = (byte) size;
        f[4] = 0x40;
        f[5] = (byte) sequence++;
        f[8] = ByteUtils.checksum(f, 8);
        f[11] = 'S';
        f[12] = 'S';
        f[13] = (byte) ((payload.length + 6) >> 8);
        f[14] = (byte) (payload.length + 6);
        f[15] = (byte) (type.getCode() >> 8);
        f[16] = (byte) type.getCode();
        System.arraycopy(payload, 0, f, 17, payload.length);
        f[size - 1] = ByteUtils.checksumRange(f, 9, size - 1);
        try {
            toSdk.write(f);
            toSdk.flush();
        } catch (IOException e) {
            running = false;
        }
    }

    /** "major.minor.patch" as the SDK's ByteUtils.formatVersion reads it: 4, 4 and 8 bits. */
    static int version(String v) {
        String[] p = v.split("\\.");
        return (Integer.parseInt(p[0]) << 12) | (Integer.parseInt(p[1]) << 8) | Integer.parseInt(p[2]);
    }
}
