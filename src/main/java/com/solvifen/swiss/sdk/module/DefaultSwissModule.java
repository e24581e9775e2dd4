/*
 * Puts headset I/O, codec, audio processing and noise suppression behind one module, and init must
 * run before the other methods. init builds each collaborator and starts Bluetooth monitoring. It
 * also wires a callback so that a connected headset schedules a socket connection and a lost one
 * closes the session. setParameter applies some keys locally before framing them for the headset.
 * readProcessedData reads one packet, processes and decodes it, copies it to the native bridge
 * when that is enabled, and applies noise suppression last.
 */
package com.solvifen.swiss.sdk.module;

import android.bluetooth.BluetoothHeadset;

import com.solvifen.swiss.jni.CodecType;
import com.solvifen.swiss.jni.NativeBridge;
import com.solvifen.swiss.provide.noisesuppression.NoiseSuppressionManager;
import com.solvifen.swiss.sdk.product.SdkConfig;
import com.solvifen.swiss.sdk.codec.NullChecks;
import com.solvifen.swiss.sdk.module.bluetooth.ConnectionController;
import com.solvifen.swiss.sdk.module.bluetooth.HeadsetStateListener;
import com.solvifen.swiss.sdk.module.bluetooth.NullSafeConnection;
import com.solvifen.swiss.sdk.module.codec.CodecProcessor;
import com.solvifen.swiss.sdk.module.codec.DefaultCodec;
import com.solvifen.swiss.sdk.module.headset.ConnectStateListener;
import com.solvifen.swiss.sdk.module.headset.GuardedHeadsetSession;
import com.solvifen.swiss.sdk.module.headset.HeadsetSession;
import com.solvifen.swiss.sdk.module.packet.AudioPacketizer;
import com.solvifen.swiss.sdk.module.packet.DefaultAudioPacketizer;
import com.solvifen.swiss.sdk.module.processor.AudioProcessor;
import com.solvifen.swiss.sdk.module.processor.DefaultAudioProcessor;

/**
 * <b>Default</b> implementation of {@link SwissModule}.
 */
public final class DefaultSwissModule implements SwissModule {

    private AudioPacketizer packetizer;
    private CodecProcessor codecProcessor;
    private AudioProcessor audioProcessor;
    private HeadsetSession headsetSession;
    private ConnectionController bluetoothManager;
    private NoiseSuppressionManager noiseSuppressor;

    public static long lastConnectTime;

    @Override
    public void disconnect() {
        if (headsetSession != null) {
            headsetSession.close();
        }
    }

    @Override
    public <T> void setParameter(int key, T value) {
        // Before init, packetizer and headsetSession are null, so the call is dropped; a null
        // value is dropped the same way.
        if (value == null || packetizer == null || headsetSession == null) {
            return;
        }
        // key 3 selects the codec format, key 15 sets the noise suppression ratio
        if (key == 3) {
            // Keys 3 and 15 cast value to Integer, so a value of another type throws
            // ClassCastException. For key 3, only 0 and 190 reconfigure the codec; other values
            // skip that step but are still framed and sent below.
            if ((Integer) value == 0) {
                codecProcessor.configure(SdkConfig.CODEC, (Integer) value);
            } else if ((Integer) value == 190) {
                codecProcessor.configure(CodecType.Format.QCELT, (Integer) value);
            }
        } else if (4 == key) {
            codecProcessor.reset();
        } else if (15 == key) {
            if (noiseSuppressor != null) {
                noiseSuppressor.setNsRatio((Integer) value);
            }
        }
        // Runs for every key, including keys with no local effect; a null packet means nothing is
        // written.
        byte[] packet = packetizer.buildPacket(key, value);
        if (packet != null) {
            headsetSession.write(packet);
        }
    }

    @Override
    public void scheduleConnect(long delay) {
        if (headsetSession != null) {
            // A null headset keeps the one stored by an earlier connect, so this retries that
            // headset after the delay.
            headsetSession.connect(null, delay);
        }
    }

    @Override
    public void init(ConnectStateListener listener) {
        codecProcessor = new DefaultCodec();
        codecProcessor.configure(SdkConfig.SAMPLE_RATE, SdkConfig.CHANNELS);
        audioProcessor = new DefaultAudioProcessor();
        packetizer = new DefaultAudioPacketizer();
        bluetoothManager = new NullSafeConnection();
        headsetSession = new GuardedHeadsetSession();
        noiseSuppressor = NoiseSuppressionManager.getInstance();
        noiseSuppressor.setNsRatio(1);
        // If the device has no Bluetooth adapter, start throws and the rest of init is skipped,
        // including both listener registrations.
        bluetoothManager.start();
        bluetoothManager.setStateListener(new HeadsetStateListener() {
            @Override
            public void onHeadsetStateChanged(boolean connected, BluetoothHeadset headset) {
                if (headsetSession != null) {
                    if (connected) {
                        if (headsetSession != null) {
                            // A connected headset schedules the socket connection with a delay of
                            // 1500; a lost one closes the session through disconnect().
                            headsetSession.connect(headset, 1500);
                        }
                    } else {
                        disconnect();
                    }
                }
            }
        });

        headsetSession.setConnectStateListener(listener);
    }

    @Override
    public void enableNoiseSuppression(boolean enable) {
        if (enable) {
            // noiseSuppressor is only assigned in init, so this needs init first; false leaves the
            // current state untouched.
            noiseSuppressor.initNoiseSuppression();
        }
    }

    @Override
    public void sendData(byte[] bytes) {
        if (NullChecks.isNotNull(headsetSession)) {
            headsetSession.write(bytes);
        }
    }

    @Override
    public byte[] readData() {
        // An enabled bridge replaces the headset path, so no packet is read from the session on
        // this call.
        if (NativeBridge.getInstance().isEnabled()) {
            return NativeBridge.getInstance().readData();
        }
        return readProcessedData();
    }

    @Override
    public byte[] readProcessedData() {
        byte[] raw = headsetSession.readPacket();
        byte[] result = processAudio(raw);

        if (NativeBridge.getInstance().isEnabled()) {
            NativeBridge.getInstance().writeData(result);
        }

        if (noiseSuppressor != null) {
            result = noiseSuppressor.suppression(result);
        }
        return result;
    }

    private byte[] processAudio(byte[] raw) {
        // Starting from an empty array means a missing packet yields zero-length audio, not null.
        // Null is returned only if process itself returns null, and then decoding is skipped.
        byte[] result = new byte[0];
        if (raw != null && audioProcessor != null) {
            result = audioProcessor.process(raw);
            if (result != null && audioProcessor != null && codecProcessor != null) {
                result = codecProcessor.decode(result);
            }
        }
        return result;
    }
}
