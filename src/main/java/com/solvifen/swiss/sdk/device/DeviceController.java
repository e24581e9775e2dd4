/*
 * Base class for a connected audio device that links a transport module's connection state to a
 * message handler, which drives setup, background polling, keep-alives and listener callbacks.
 * When the transport reports a connection, it waits 500 ms, sends a fixed init frame and starts a
 * high-priority thread that reads processed data until the connection drops. When the connection
 * drops, the handler runs the device-ready step, which reports the device state and, when a device
 * name is known, starts a time-sync exchange through setParameter. eventHandler is also given to
 * ProtocolManager, along with the shared DeviceInfo and ByteCounter, and turns message codes into
 * listener calls and state changes. Commands 3 and 4 sent through sendCommand start and stop a
 * keep-alive that repeats every 500 ms.
 */
package com.solvifen.swiss.sdk.device;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.solvifen.swiss.jni.NativeBridge;
import com.solvifen.swiss.provide.domain.DeviceInfo;
import com.solvifen.swiss.provide.enums.MicPresetEQ;
import com.solvifen.swiss.provide.enums.SpkPresetEQ;
import com.solvifen.swiss.provide.listeren.OnBatteryListener;
import com.solvifen.swiss.provide.listeren.OnButtonEventListener;
import com.solvifen.swiss.provide.listeren.OnDevocalListener;
import com.solvifen.swiss.provide.listeren.OnEQListener;
import com.solvifen.swiss.provide.listeren.OnEffectListener;
import com.solvifen.swiss.provide.listeren.OnExtMicStatusListener;
import com.solvifen.swiss.provide.listeren.OnJackStatusListener;
import com.solvifen.swiss.provide.listeren.OnPermissionCheckListener;
import com.solvifen.swiss.provide.listeren.OnReverberListener;
import com.solvifen.swiss.provide.listeren.OnSwissListener;
import com.solvifen.swiss.provide.utils.SWLog;
import com.solvifen.swiss.provide.utils.WeakHandler;
import com.solvifen.swiss.sdk.PermissionChecker;
import com.solvifen.swiss.sdk.common.stats.ByteCounter;
import com.solvifen.swiss.sdk.protocol2.ProtocolManager;
import com.solvifen.swiss.sdk.codec.ByteUtils;
import com.solvifen.swiss.sdk.packet.PacketEncoder;
import com.solvifen.swiss.sdk.packet.PacketFactory;
import com.solvifen.swiss.sdk.protocol.packet.SimplePacket;
import com.solvifen.swiss.sdk.module.DefaultSwissModule;
import com.solvifen.swiss.sdk.module.SwissModule;
import com.solvifen.swiss.sdk.module.headset.ConnectStateListener;

public abstract class DeviceController implements SwissDevice {
    protected OnBatteryListener batteryListener;
    private PacketEncoder commandEncoder;
    /**
     * Written by the transport's connect callback and read on every pass of the polling thread;
     * volatile so that thread sees a disconnect and leaves its loop.
     */
    protected volatile boolean connected = false;
    /**
     * Replaced by the Integer carried in a 30009 message.
     */
    protected int currentMode = 0;
    /**
     * The last record mode sent (parameter 101), restored by a later 107; 0 while none was sent.
     */
    protected int savedRecordMode = 0;
    protected DeviceInfo deviceInfo = new DeviceInfo();
    private Thread pollingThread;
    protected OnEffectListener effectListener;
    protected OnReverberListener reverberListener;
    protected OnDevocalListener devocalListener;
    protected OnJackStatusListener jackStatusListener;
    protected OnExtMicStatusListener extMicStatusListener;
    protected OnButtonEventListener buttonEventListener;
    protected OnEQListener eqListener;
    protected OnSwissListener swissListener;

    /**
     * Each case runs on this handler's thread. Listener cases drop the event when no listener is
     * set. The casts expect message.obj to be an Integer for 30005, 30006 and 30009, a Boolean for
     * 30008, 30010, 30011 and 30014, and the matching EQ enum for 30015 and 30016; any other type
     * throws ClassCastException.
     */
    @SuppressLint("HandlerLeak")
    protected Handler eventHandler = new WeakHandler(this) {
        protected void dispatch(Message message, DeviceController controller) {
            switch (message.what) {
                case 30000:
                    controller.onDeviceReady();
                    return;
                case 30001:
                    if (controller.batteryListener == null) {
                        return;
                    }
                    controller.batteryListener.onBattery(message.arg1);
                    return;
                case 30002:
                    if (controller.swissListener == null) {
                        return;
                    }
                    controller.swissListener.onRecord();
                    return;
                case 30003:
                    // The init frame goes out before the polling thread starts reading.
                    controller.sendInitPacket();
                    controller.startPolling();
                    return;
                case 30004:
                    // A 30004 that is still queued after streaming stops ends here, so it
                    // schedules no further keep-alive.
                    if (!DeviceController.this.streaming) {
                        return;
                    }
                    controller.sendKeepAlive();
                    return;
                case 30005:
                    int effectMode = ((Integer) message.obj).intValue();
                    if (controller.effectListener != null) {
                        controller.effectListener.effectChange(effectMode);
                        return;
                    }
                    return;
                case 30006:
                    int reverber = ((Integer) message.obj).intValue();
                    if (controller.reverberListener != null) {
                        controller.reverberListener.onReverber(reverber);
                        return;
                    }
                    return;
                case 30007:
                    Bundle bundle = message.getData();
                    PermissionChecker.check(bundle.getString("sn"), bundle.getString("machine_code"), new OnPermissionCheckListener() {
                        @Override
                        public void onPermissionCheck(boolean support, String message, String messageError) {
                        }
                    });
                    return;
                case 30008:
                    if (controller.devocalListener != null) {
                        controller.devocalListener.onDevocal(((Boolean) message.obj).booleanValue());
                        return;
                    }
                    return;
                case 30009:
                    DeviceController.this.currentMode = ((Integer) message.obj).intValue();
                    return;
                case 30010:
                    if (controller.jackStatusListener != null) {
                        controller.jackStatusListener.OnJackStatus(((Boolean) message.obj).booleanValue());
                        return;
                    }
                    return;
                case 30011:
                    if (controller.extMicStatusListener != null) {
                        controller.extMicStatusListener.onMicStatus((Boolean) message.obj);
                        return;
                    }
                    return;
                case 30012:
                    // Each time-sync round starts by sending parameter 22 with 0: the first from
                    // onDeviceReady, and later ones 100 ms after each 24.
                    DeviceController.this.setParameter(22, 0);
                    return;
                case 30013:
                    // Time sync handshake: a few rounds of 24, then a final 25
                    if (DeviceController.this.stage < 3) {
                        // Starting from stage 1, set in onDeviceReady, the replies at stages 1 and
                        // 2 each send 24 and schedule another 22, the reply at stage 3 sends 25,
                        // and at stage 4 later 30013 messages are ignored. The value is the Long
                        // in obj minus timeBase, for example 1250 when obj is timeBase + 1250,
                        // narrowed to int.
                        DeviceController.this.setParameter(24, (int) (((Long) message.obj).longValue() - PacketFactory.timeBase));
                        DeviceController.this.stage++;
                        DeviceController.this.eventHandler.sendEmptyMessageDelayed(30012, 100);
                        return;
                    } else if (DeviceController.this.stage == 3) {
                        DeviceController.this.setParameter(25, (int) (((Long) message.obj).longValue() - PacketFactory.timeBase));
                        DeviceController.this.stage++;
                        return;
                    } else {
                        return;
                    }
                case 30014:
                    boolean isPress = ((Boolean) message.obj).booleanValue();
                    if (DeviceController.this.buttonEventListener != null) {
                        DeviceController.this.buttonEventListener.onButtonPressed(isPress);
                        return;
                    }
                    return;
                case 30015:
                    MicPresetEQ defaultEQType = (MicPresetEQ) message.obj;
                    if (controller.eqListener != null) {
                        controller.eqListener.micEQChange(defaultEQType);
                        return;
                    }
                    return;
                case 30016:
                    SpkPresetEQ defaultSpeakerType = (SpkPresetEQ) message.obj;
                    if (controller.eqListener != null) {
                        controller.eqListener.spkEQChange(defaultSpeakerType);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }

        @Override
        protected void handleMessage(Message message, Object o) {
            dispatch(message, (DeviceController) o);
        }
    };
    /**
     * Time-sync round counter; 0 until onDeviceReady sets it to 1.
     */
    private int stage;
    /**
     * Set only by updateStreaming; it decides whether keep-alives run and how the polling loop
     * paces itself.
     */
    protected boolean streaming = false;
    protected SwissModule transport = null;

    /**
     * Runs for message 30000, which the connect callback sends when the connection drops. It
     * reports the name from deviceInfo with the current connection flag. Time sync starts only
     * when that name is non-empty.
     */
    private void onDeviceReady() {
        String deviceName = this.deviceInfo.getDeviceName();
        this.transport.enableNoiseSuppression(true);
        SupportedDevices.getInstance().setDeviceName(deviceName);
        if (this.swissListener != null) {
            this.swissListener.onDeviceState(deviceName, this.connected);
        }
        if (!TextUtils.isEmpty(deviceName)) {
            // timeBase is reset here so that the values sent with parameters 24 and 25 count
            // milliseconds from this moment.
            PacketFactory.timeBase = System.currentTimeMillis();
            this.stage = 1;
            this.eventHandler.sendEmptyMessageDelayed(30012, 0);
        }
    }

    /**
     * Field initializers run before this body, so byteCounter, although declared lower down, is
     * already set when it is passed to ProtocolManager.
     */
    public DeviceController() {
        ProtocolManager.getInstance().setup(this.deviceInfo, this.byteCounter, this.eventHandler);
        this.transport = new DefaultSwissModule();
        this.transport.init(new ConnectStateListener() {
            @Override
            public void onConnectStateChanged(boolean status) {
                SWLog.e("SocketConnect", "connected = " + status);
                DeviceController.this.connected = status;
                // Device info and byte count are cleared on both connect and disconnect, so
                // nothing is carried over from an earlier session.
                DeviceController.this.deviceInfo.reset();
                DeviceController.this.byteCounter.reset();
                if (status) {
                    // After 500 ms, message 30003 sends the init frame and starts polling.
                    DeviceController.this.eventHandler.sendEmptyMessageDelayed(30003, 500);
                } else {
                    DeviceController.this.eventHandler.sendEmptyMessage(30000);
                }
            }
        });
    }

    /**
     * Creates a new thread on each call. The thread lives only while connected is true.
     */
    private void startPolling() {
        this.pollingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The polling thread raises its own priority; pollingThread also gets Java's
                // maximum priority below.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                try {
                    // When not streaming, and when streaming before NativeBridge is ready, each
                    // pass ends with a 30 ms pause. When streaming with the bridge ready, reads
                    // repeat with no pause. An interrupt ends the loop through the catch.
                    while (DeviceController.this.connected) {
                        if (!DeviceController.this.streaming) {
                            if (DeviceController.this.transport != null) {
                                DeviceController.this.transport.readProcessedData();
                            }
                        } else if (NativeBridge.getInstance().isReady()) {
                            if (DeviceController.this.transport != null) {
                                DeviceController.this.transport.readProcessedData();
                            }
                            // While streaming with native data ready, poll again without pausing
                            continue;
                        }
                        Thread.sleep(30);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        // Thread.MAX_PRIORITY applies to the Java scheduling priority, separate from the
        // process-level priority the thread sets for itself.
        this.pollingThread.setPriority(Thread.MAX_PRIORITY);
        this.pollingThread.start();
    }

    /**
     * The frame's values at indexes 8 and 26 are replaced by the computed checksums, so bytes
     * between them can change without recomputing either checksum by hand.
     */
    private void sendInitPacket() {
        byte[] data = {-1, 90, 0, 27, 64, 0, 0, 1, 75, 64, 64, 0, 17, -22, 0, 0, 5, 0, 0, 1, 0, 6, 0, 1, 0, 93, 62};
        // Header checksum at index 8, payload checksum in the last byte
        data[8] = ByteUtils.checksumRange(data, 0, 8);
        data[data.length - 1] = ByteUtils.checksumRange(data, 9, data.length - 1);
        sendBytes(data);
    }

    /**
     * Only command codes 3 and 4 change the streaming state; any other code leaves it untouched.
     */
    private void updateStreaming(int command) {
        if (3 == command) {
            this.streaming = true;
            // A second start leaves one keep-alive chain, not two
            this.eventHandler.removeMessages(30004);
            this.eventHandler.sendEmptyMessage(30004);
        } else if (4 == command) {
            this.streaming = false;
            this.eventHandler.removeMessages(30004);
            // Stopping also resets the shared PacketFactory sequence, so the next stream starts
            // counting from 0.
            PacketFactory.sequence = 0;
        }
    }

    /**
     * Creates the encoder on first use and reuses it afterwards. Each call reschedules itself
     * after 500 ms, so keep-alives continue until updateStreaming(4) removes the pending message.
     */
    private void sendKeepAlive() {
        if (this.commandEncoder == null) {
            this.commandEncoder = new SimplePacket();
        }
        sendBytes(this.commandEncoder.encode(null));
        this.eventHandler.sendEmptyMessageDelayed(30004, 500);
    }

    /**
     * The streaming flag is updated before the transport receives the parameter. With no transport
     * nothing happens, and the streaming state does not change either.
     */
    protected <T> void sendCommand(int commandType, T data) {
        if (this.transport != null) {
            updateStreaming(commandType);
            this.transport.setParameter(commandType, data);
        }
    }

    private void sendBytes(byte[] data) {
        if (this.transport != null) {
            this.transport.sendData(data);
        }
    }

    @Override
    public synchronized byte[] readData() {
        if (!this.connected || this.transport == null) {
            return null;
        }
        return this.transport.readData();
    }

    /**
     * Reset on every connection change by the connect callback and shared with ProtocolManager
     * from the constructor.
     */
    protected ByteCounter byteCounter = new ByteCounter();

    @Override
    public long getByteCount() {
        // Returns 0 when no counter exists.
        return this.byteCounter == null ? 0 : this.byteCounter.count();
    }
}
