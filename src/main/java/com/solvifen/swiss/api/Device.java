/*
 * Declares what an app can do with one headset: connect and query it, register listeners for state
 * it reports, change settings with the provide.enums types or plain ints, record, and upgrade
 * firmware. DelayTester drives the manual recording path: startRecord, then readPcm polled until
 * it yields audio, then getPcmTimestamp, then stopRecord.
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

/**
 * The headset as the SDK offers it to apps.
 */
public interface Device {
    void connect();

    void disconnect();

    boolean isConnected();

    boolean isSabineDevice();

    void obtainDelay(Activity activity, OnDelayListener listener);

    /**
     * DelayTester treats a null or empty array alike as no audio yet and polls again after 5 ms.
     */
    byte[] readPcm();

    /**
     * DelayTester subtracts this from System.currentTimeMillis and clamps at 0, so it must be a
     * wall-clock millisecond value; OnReadListener receives the same value as extra.
     */
    long getPcmTimestamp();

    DeviceInfo getDeviceInfo();

    void setOnReverberListener(OnReverberListener listener);

    void setOnDevocalListener(OnDevocalListener listener);

    void setOnEQListener(OnEQListener listener);

    void setOnEffectListener(OnEffectListener listener);

    void setOnBatteryListener(OnBatteryListener listener);

    void setMicActiveBitmap(MicActiveBitmap bitmap);

    void setRecordMode(RecordMode mode);

    void setSoundEffect(SoundEffect effect);

    void setMicEffect(int value);

    void setAgc(State state);

    void setLightState(LightState state);

    void setSnapDevocal(State state);

    void setReverber(int value);

    void setMonitor(int value);

    void setAns(ANSLevel level);

    void setMicEQ(MicPresetEQ eq);

    void setSpkEQ(SpkPresetEQ eq);

    void setMusicMix(State state);

    /**
     * pts passed to the listener counts the bytes delivered so far in this recording, not time.
     */
    void startAutoRecord(OnReadListener listener, boolean isMaster, boolean thirdMode);

    void stopAutoRecord();

    void startRecord();

    /**
     * DelayTester calls this after its polling loop whether or not any audio arrived, so each
     * startRecord is paired with a stop.
     */
    void stopRecord();

    void startUpgrade(String path, OnUpgradeListener listener);

    void setOnSwissListener(OnSwissListener listener);

    void setOnJaceStatusListener(OnJackStatusListener listener);

    void setOnButtonEventListener(OnButtonEventListener listener);

    void setOnExtMicStatusListener(OnExtMicStatusListener listener);
}
