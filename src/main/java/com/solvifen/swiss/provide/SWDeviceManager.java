/*
 * Singleton facade that implements Device by forwarding each call to a SwissDeviceImpl created in
 * the constructor. Most methods first pass the delegate and the required arguments to
 * NullChecks.notNull and silently skip the call when that check fails, so callers get no error for
 * a null listener or enum value. Getters substitute defaults: false for the connection queries, an
 * empty array for PCM, and a fresh DeviceInfo when none is available. Integer effect parameters
 * pass through NullChecks.normalizeParam before they reach the device.
 */
package com.solvifen.swiss.provide;

import android.app.Activity;

import com.solvifen.swiss.api.Device;
import com.solvifen.swiss.api.SwissDeviceImpl;
import com.solvifen.swiss.provide.domain.DeviceInfo;
import com.solvifen.swiss.provide.enums.ANSLevel;
import com.solvifen.swiss.provide.enums.LightState;
import com.solvifen.swiss.provide.enums.MicActiveBitmap;
import com.solvifen.swiss.provide.enums.MicPresetEQ;
import com.solvifen.swiss.provide.enums.RecordMode;
import com.solvifen.swiss.provide.enums.SoundEffect;
import com.solvifen.swiss.provide.enums.SpkPresetEQ;
import com.solvifen.swiss.provide.enums.State;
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
import com.solvifen.swiss.sdk.codec.NullChecks;

public class SWDeviceManager implements Device {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this same object.
     */
    private static SWDeviceManager instance = new SWDeviceManager();
    /**
     * Delegate for the Device calls; it is assigned only in the constructor and never reset in
     * this class.
     */
    private Device iDevice;

    private SWDeviceManager() {
        iDevice = new SwissDeviceImpl();
    }

    public static SWDeviceManager getInstance() {
        return instance;
    }

    @Override
    public void connect() {
        // Fire-and-forget: if the delegate check fails, nothing happens and the caller is not
        // told.
        if (NullChecks.notNull(iDevice))
            iDevice.connect();
    }

    @Override
    public void disconnect() {
        if (NullChecks.notNull(iDevice))
            iDevice.disconnect();
    }

    @Override
    public boolean isConnected() {
        // Reports false when there is no delegate, so a missing delegate reads the same as a
        // disconnected device.
        if (NullChecks.notNull(iDevice))
            return iDevice.isConnected();
        else
            return false;
    }

    @Override
    public boolean isSabineDevice() {
        if (NullChecks.notNull(iDevice))
            return iDevice.isSabineDevice();
        else
            return false;
    }

    @Override
    public void obtainDelay(Activity activity, OnDelayListener listener) {
        // Only the delegate and the listener are checked; the activity is passed through as given,
        // null included.
        if (NullChecks.notNull(iDevice, listener))
            iDevice.obtainDelay(activity, listener);
    }

    @Override
    public byte[] readPcm() {
        // Starts as null, so a skipped call and a null result from the delegate both end in the
        // empty-array branch below.
        byte[] pcmData = null;
        if (NullChecks.notNull(iDevice))
            pcmData = iDevice.readPcm();
        // Callers never get null here; an empty array means no PCM was available, so they should
        // test the length.
        if (null == pcmData)
            return new byte[0];
        else
            return pcmData;
    }

    @Override
    public long getPcmTimestamp() {
        return iDevice.getPcmTimestamp();
    }

    /**
     * please call {@link #isConnected()} check first
     */
    @Override
    public DeviceInfo getDeviceInfo() {
        // Never returns null: when the delegate is missing or returns null, a fresh default
        // DeviceInfo comes back and looks like a real result.
        DeviceInfo deviceInfo = null;
        if (NullChecks.notNull(iDevice))
            deviceInfo = iDevice.getDeviceInfo();
        return deviceInfo == null ? new DeviceInfo() : deviceInfo;
    }

    @Override
    public void setOnReverberListener(OnReverberListener listener) {
        // A null listener is dropped rather than forwarded, so passing null cannot clear a
        // listener already set through this class; the other listener setters behave the same way.
        if (NullChecks.notNull(iDevice, listener))
            iDevice.setOnReverberListener(listener);
    }

    @Override
    public void setOnDevocalListener(OnDevocalListener listener) {
        if (NullChecks.notNull(iDevice, listener))
            iDevice.setOnDevocalListener(listener);
    }

    @Override
    public void setOnEQListener(OnEQListener listener) {
        if (NullChecks.notNull(iDevice, listener))
            iDevice.setOnEQListener(listener);
    }

    @Override
    public void setOnEffectListener(OnEffectListener listener) {
        if (NullChecks.notNull(iDevice, listener))
            iDevice.setOnEffectListener(listener);
    }

    @Override
    public void setOnBatteryListener(OnBatteryListener listener) {
        if (NullChecks.notNull(iDevice, listener))
            iDevice.setOnBatteryListener(listener);
    }

    @Override
    public void setMicActiveBitmap(MicActiveBitmap bitmap) {
        // Only the delegate is checked here, unlike the enum setters that also check their
        // argument, so a null bitmap is forwarded; setMicEQ and setSpkEQ do the same.
        if (NullChecks.notNull(iDevice))
            iDevice.setMicActiveBitmap(bitmap);
    }

    @Override
    public void setRecordMode(RecordMode mode) {
        if (NullChecks.notNull(iDevice, mode))
            iDevice.setRecordMode(mode);
    }

    @Override
    public void setSoundEffect(SoundEffect soundEffect) {
        if (NullChecks.notNull(iDevice, soundEffect))
            iDevice.setSoundEffect(soundEffect);
    }

    @Override
    public void setMicEffect(int param) {
        // The raw int goes through NullChecks.normalizeParam before the device sees it;
        // setReverber and setMonitor do the same.
        if (NullChecks.notNull(iDevice))
            iDevice.setMicEffect(NullChecks.normalizeParam(param));
    }

    @Override
    public void setAgc(State state) {
        if (NullChecks.notNull(iDevice, state))
            iDevice.setAgc(state);
    }

    @Override
    public void setLightState(LightState state) {
        if (NullChecks.notNull(iDevice, state))
            iDevice.setLightState(state);
    }

    @Override
    public void setSnapDevocal(State state) {
        if (NullChecks.notNull(iDevice, state))
            iDevice.setSnapDevocal(state);
    }

    @Override
    public void setReverber(int param) {
        if (NullChecks.notNull(iDevice))
            iDevice.setReverber(NullChecks.normalizeParam(param));
    }

    @Override
    public void setMonitor(int param) {
        if (NullChecks.notNull(iDevice))
            iDevice.setMonitor(NullChecks.normalizeParam(param));
    }

    @Override
    public void setAns(ANSLevel level) {
        if (NullChecks.notNull(iDevice, level))
            iDevice.setAns(level);
    }

    @Override
    public void setMicEQ(MicPresetEQ eq) {
        if (NullChecks.notNull(iDevice))
            iDevice.setMicEQ(eq);
    }

    @Override
    public void setSpkEQ(SpkPresetEQ eq) {
        if (NullChecks.notNull(iDevice))
            iDevice.setSpkEQ(eq);
    }

    @Override
    public void setMusicMix(State musicMix) {
        if (NullChecks.notNull(iDevice, musicMix))
            iDevice.setMusicMix(musicMix);
    }

    @Override
    public void startAutoRecord(OnReadListener listener, boolean needStereo, boolean filterBackgroundNoise) {
        // The two flags are forwarded unchanged; only the listener and delegate check can stop the
        // call.
        if (NullChecks.notNull(iDevice, listener))
            iDevice.startAutoRecord(listener, needStereo, filterBackgroundNoise);
    }

    /**
     * if your record some reason need to stop,
     * please call this method
     */
    @Override
    public void stopAutoRecord() {
        if (NullChecks.notNull(iDevice))
            iDevice.stopAutoRecord();
    }

    @Override
    public void startRecord() {
        if (NullChecks.notNull(iDevice))
            iDevice.startRecord();
    }

    /**
     * if your record some reason need to stop,
     * please call this method
     */
    @Override
    public void stopRecord() {
        if (NullChecks.notNull(iDevice))
            iDevice.stopRecord();
    }

    @Override
    public void startUpgrade(String filePath, OnUpgradeListener listener) {
        // The delegate, the path and the listener must all pass the check, or the upgrade is not
        // started and this class never calls the listener.
        if (NullChecks.notNull(iDevice, filePath, listener))
            iDevice.startUpgrade(filePath, listener);
    }

    @Override
    public void setOnSwissListener(OnSwissListener listener) {
        if (NullChecks.notNull(iDevice, listener))
            iDevice.setOnSwissListener(listener);
    }

    @Override
    public void setOnJaceStatusListener(OnJackStatusListener listener) {
        if (NullChecks.notNull(iDevice, listener))
            iDevice.setOnJaceStatusListener(listener);
    }

    @Override
    public void setOnButtonEventListener(OnButtonEventListener listener) {
        if (NullChecks.notNull(iDevice, listener))
            iDevice.setOnButtonEventListener(listener);
    }

    @Override
    public void setOnExtMicStatusListener(OnExtMicStatusListener extMicStatusListener) {
        if (NullChecks.notNull(iDevice, extMicStatusListener))
            iDevice.setOnExtMicStatusListener(extMicStatusListener);
    }

    public void setSampleRate(int sampleRate) {
    }

    public void setChannels(int channels) {
    }

    public void startWithoutExtMic() {
        // Calls the delegate directly with a null listener, no stereo and no background-noise
        // filtering; this class's own startAutoRecord checks its listener with NullChecks.notNull
        // and would skip such a call.
        if (NullChecks.notNull(iDevice))
            iDevice.startAutoRecord(null, false, false);
    }

}
