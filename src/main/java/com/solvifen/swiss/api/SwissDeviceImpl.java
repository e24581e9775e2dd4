/*
 * Wraps one SDK SwissDevice, created in the constructor, and turns each setting into a
 * setParameter call with a fixed numeric id, passing either an enum's getValue() or a raw int.
 * Nearly every call first checks isAvailable(); when it fails, setters and listener registrations
 * do nothing and getters return null or false. The exceptions are disconnect, getPcmTimestamp and
 * stopAutoRecord, which run whatever the SDK enabled flag says. Auto recording keeps at most one
 * AutoRecorder at a time: starting a new one stops and drops the previous one first.
 */
package com.solvifen.swiss.api;

import android.app.Activity;

import com.solvifen.swiss.provide.domain.DeviceInfo;
import com.solvifen.swiss.provide.enums.ANSLevel;
import com.solvifen.swiss.provide.enums.LightState;
import com.solvifen.swiss.provide.enums.MicActiveBitmap;
import com.solvifen.swiss.provide.enums.MicPresetEQ;
import com.solvifen.swiss.provide.enums.RecordMode;
import com.solvifen.swiss.provide.enums.SoundEffect;
import com.solvifen.swiss.provide.enums.SpkPresetEQ;
import com.solvifen.swiss.provide.enums.State;
import com.solvifen.swiss.provide.exception.SWException;
import com.solvifen.swiss.provide.listeren.OnBatteryListener;
import com.solvifen.swiss.provide.listeren.OnButtonEventListener;
import com.solvifen.swiss.provide.listeren.OnDelayListener;
import com.solvifen.swiss.provide.listeren.OnDevocalListener;
import com.solvifen.swiss.provide.listeren.OnEQListener;
import com.solvifen.swiss.provide.listeren.OnEffectListener;
import com.solvifen.swiss.provide.listeren.OnExtMicStatusListener;
import com.solvifen.swiss.provide.listeren.OnJackStatusListener;
import com.solvifen.swiss.provide.listeren.OnReadListener;
import com.solvifen.swiss.provide.listeren.OnReverberListener;
import com.solvifen.swiss.provide.listeren.OnSwissListener;
import com.solvifen.swiss.provide.listeren.OnUpgradeListener;
import com.solvifen.swiss.sdk.SDKHelper;
import com.solvifen.swiss.sdk.codec.NullChecks;
import com.solvifen.swiss.sdk.core.record.AutoRecorder;
import com.solvifen.swiss.sdk.core.record.MasterAutoRecorder;
import com.solvifen.swiss.sdk.core.record.SlaveAutoRecorder;
import com.solvifen.swiss.sdk.device.DefaultSwissDevice;
import com.solvifen.swiss.sdk.device.SwissDevice;

public class SwissDeviceImpl
        implements Device {
    /**
     * Assigned only in the constructor and never reassigned here, so it is non-null for the life
     * of any constructed instance.
     */
    private SwissDevice sdkDevice;
    /**
     * Null whenever no auto recording is running; set by startAutoRecord and cleared by both start
     * and stop.
     */
    private AutoRecorder autoRecorder;


    /**
     * SDKHelper must have its context set before construction, otherwise this throws SWException
     * with code 10000 and no device is created.
     */
    public SwissDeviceImpl() {
        if (SDKHelper.getContext() == null) {
            throw new SWException(10000, "error code:" + 10000 + " not initialize");// 未初始化
        } else {
            this.sdkDevice = new DefaultSwissDevice();
        }
    }

    /**
     * Checked on each call rather than once, because SDKHelper.isEnabled() is read fresh every
     * time and can differ between calls.
     */
    private boolean isAvailable() {
        return (NullChecks.isNotNull(this.sdkDevice)) && (SDKHelper.isEnabled());
    }

    @Override
    public void connect() {
        if (isAvailable()) {
            this.sdkDevice.start();
        }
    }

    @Override
    public void disconnect() {
        // Only the null check applies here, so the device can still be stopped after the SDK has
        // been disabled.
        if (NullChecks.isNotNull(this.sdkDevice)) {
            this.sdkDevice.stop();
        }
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        if (isAvailable()) {
            return this.sdkDevice.getDeviceInfo();
        }
        return null;
    }

    /**
     * Returns the device's byte count rather than a clock time, and skips the availability check
     * that the other getters make.
     */
    @Override
    public long getPcmTimestamp() {
        return this.sdkDevice.getByteCount();
    }

    @Override
    public boolean isConnected() {
        // Reports the device's isReady() state; the device's isConnected() state is what
        // isSabineDevice returns.
        if (isAvailable()) {
            return this.sdkDevice.isReady();
        }
        return false;
    }

    @Override
    public boolean isSabineDevice() {
        if (isAvailable()) {
            return this.sdkDevice.isConnected();
        }
        return false;
    }

    @Override
    public void obtainDelay(Activity activity, OnDelayListener listener) {
        // The tester gets the device name and this wrapper, and prepare() is called before start()
        // on the same instance.
        if (isAvailable()) {
            DelayTester delayTester = new DelayTester(activity, this.sdkDevice.getDeviceInfo().getDeviceName(), this, listener);
            delayTester.prepare();
            delayTester.start();
        }
    }

    @Override
    public byte[] readPcm() {
        if (isAvailable()) {
            return this.sdkDevice.readData();
        }
        return null;
    }

    @Override
    public void setAgc(State agc) {
        if (isAvailable()) {
            // Like the other enum-based setters, this sends the enum's getValue() as the value
            // under a fixed parameter id.
            this.sdkDevice.setParameter(14, agc.getValue());
        }
    }

    @Override
    public void setAns(ANSLevel value) {
        if (isAvailable()) {
            this.sdkDevice.setParameter(15, value.getValue());
        }
    }

    @Override
    public void setLightState(LightState lightState) {
        if (isAvailable()) {
            // Here the enum value is the parameter id itself and the value is always State.OPEN's,
            // so each light state is switched on through its own parameter.
            this.sdkDevice.setParameter(lightState.getValue(), State.OPEN.getValue());
        }
    }

    @Override
    public void setMicActiveBitmap(MicActiveBitmap micActiveBitmap) {
        if (isAvailable()) {
            this.sdkDevice.setMicActive(micActiveBitmap);
        }
    }

    @Override
    public void setMicEQ(MicPresetEQ micPresetEQ) {
        if (isAvailable()) {
            this.sdkDevice.setParameter(50, micPresetEQ.getValue());
        }
    }

    @Override
    public void setMicEffect(int value) {
        if (isAvailable()) {
            this.sdkDevice.setParameter(5, value);
        }
    }

    @Override
    public void setMonitor(int value) {
        if (isAvailable()) {
            // The same value is written to two parameter ids, 8 and then 11.
            this.sdkDevice.setParameter(8, value);
            this.sdkDevice.setParameter(11, value);
        }
    }

    @Override
    public void setMusicMix(State state) {
        if (isAvailable()) {
            // CLOSE sends 0. Any other state, null included, sends 100, because the comparison is
            // by reference.
            this.sdkDevice.setParameter(17, state == State.CLOSE ? 0 : 100);
        }
    }

    @Override
    public void setOnBatteryListener(OnBatteryListener listener) {
        // Like every listener setter here, this registers nothing while the SDK is disabled, so
        // the listener has to be set again once it is enabled.
        if (isAvailable()) {
            this.sdkDevice.setBatteryListener(listener);
        }
    }

    @Override
    public void setOnButtonEventListener(OnButtonEventListener listener) {
        if (isAvailable()) {
            this.sdkDevice.setButtonEventListener(listener);
        }
    }

    @Override
    public void setOnDevocalListener(OnDevocalListener listener) {
        if (isAvailable()) {
            this.sdkDevice.setDevocalListener(listener);
        }
    }

    @Override
    public void setOnEQListener(OnEQListener listener) {
        if (isAvailable()) {
            this.sdkDevice.setEQListener(listener);
        }
    }

    @Override
    public void setOnEffectListener(OnEffectListener listener) {
        if (isAvailable()) {
            this.sdkDevice.setEffectListener(listener);
        }
    }

    @Override
    public void setOnExtMicStatusListener(OnExtMicStatusListener listener) {
        if (isAvailable()) {
            this.sdkDevice.setExtMicStatusListener(listener);
        }
    }

    @Override
    public void setOnJaceStatusListener(OnJackStatusListener listener) {
        if (isAvailable()) {
            this.sdkDevice.setJackStatusListener(listener);
        }
    }

    @Override
    public void setOnReverberListener(OnReverberListener listener) {
        if (isAvailable()) {
            this.sdkDevice.setReverberListener(listener);
        }
    }

    @Override
    public void setOnSwissListener(OnSwissListener listener) {
        if (isAvailable()) {
            this.sdkDevice.setSwissListener(listener);
        }
    }

    @Override
    public void setRecordMode(RecordMode mode) {
        if (isAvailable()) {
            this.sdkDevice.setParameter(101, mode.getValue());
        }
    }

    @Override
    public void setReverber(int value) {
        if (isAvailable()) {
            this.sdkDevice.setParameter(16, value);
        }
    }

    @Override
    public void setSnapDevocal(State state) {
        if (isAvailable()) {
            this.sdkDevice.setParameter(100, state.getValue());
        }
    }

    @Override
    public void setSoundEffect(SoundEffect effect) {
        if (isAvailable()) {
            this.sdkDevice.setParameter(26, effect.getValue());
        }
    }

    @Override
    public void setSpkEQ(SpkPresetEQ spkPresetEQ) {
        if (isAvailable()) {
            this.sdkDevice.setParameter(51, spkPresetEQ.getValue());
        }
    }

    @Override
    public void startAutoRecord(OnReadListener listener, boolean isMaster, boolean thirdMode) {
        if (isAvailable()) {
            // Stopping the old recorder before the new one starts keeps two recorders from reading
            // the same device at once.
            if (this.autoRecorder != null) {
                this.autoRecorder.stop();
                this.autoRecorder = null;
            }
            // Third mode closes snap devocal (id 100) and then sets the record mode (id 101)
            // before the recorder exists, so recording starts with both already applied.
            if (thirdMode) {
                setSnapDevocal(State.CLOSE);
                setRecordMode(RecordMode.THIRD_MODE);
            }
            // The device's enabled flag follows the master or slave role, and it is set before
            // either recorder is built around the device.
            this.sdkDevice.setEnabled(isMaster);
            if (isMaster) {
                this.autoRecorder = new MasterAutoRecorder(sdkDevice, listener);
            } else {
                this.autoRecorder = new SlaveAutoRecorder(sdkDevice, listener);
            }
            if (this.autoRecorder != null) {
                this.autoRecorder.start();
            }
        }
    }

    @Override
    public void startRecord() {
        if (isAvailable()) {
            // Starting a manual recording resets the device; stopRecord ends it by closing the
            // device.
            this.sdkDevice.reset();
        }
    }

    @Override
    public void startUpgrade(String path, OnUpgradeListener listener) {
        if (isAvailable()) {
            this.sdkDevice.startUpgrade(path, listener);
        }
    }

    @Override
    public void stopAutoRecord() {
        // No availability check, so a running recorder can be stopped even after the SDK has been
        // disabled.
        if (this.autoRecorder != null) {
            this.autoRecorder.stop();
            this.autoRecorder = null;
        }
    }

    @Override
    public void stopRecord() {
        if (isAvailable()) {
            this.sdkDevice.close();
        }
    }
}
