/*
 * Contract for a connected audio device: lifecycle calls, state queries, numeric parameters,
 * listener registration, firmware upgrade from a file path, and raw data reading with a running
 * byte count. DeviceController implements readData and getByteCount and leaves the other methods
 * to its subclasses.
 */
package com.solvifen.swiss.sdk.device;

import com.solvifen.swiss.provide.domain.DeviceInfo;
import com.solvifen.swiss.provide.enums.MicActiveBitmap;
import com.solvifen.swiss.provide.listeren.OnBatteryListener;
import com.solvifen.swiss.provide.listeren.OnButtonEventListener;
import com.solvifen.swiss.provide.listeren.OnDevocalListener;
import com.solvifen.swiss.provide.listeren.OnEQListener;
import com.solvifen.swiss.provide.listeren.OnEffectListener;
import com.solvifen.swiss.provide.listeren.OnExtMicStatusListener;
import com.solvifen.swiss.provide.listeren.OnJackStatusListener;
import com.solvifen.swiss.provide.listeren.OnReverberListener;
import com.solvifen.swiss.provide.listeren.OnSwissListener;
import com.solvifen.swiss.provide.listeren.OnUpgradeListener;

public interface SwissDevice {
    void close();

    DeviceInfo getDeviceInfo();

    boolean isReady();

    void reset();

    void setBatteryListener(OnBatteryListener l);

    void setButtonEventListener(OnButtonEventListener l);

    void setDevocalListener(OnDevocalListener l);

    void setEQListener(OnEQListener l);

    void setEffectListener(OnEffectListener l);

    void setExtMicStatusListener(OnExtMicStatusListener l);

    void setJackStatusListener(OnJackStatusListener l);

    void setMicActive(MicActiveBitmap activeBitmap);

    /**
     * DeviceController calls this for the time-sync codes 22, 24 and 25, so each implementation
     * must accept them.
     */
    void setParameter(int type, int value);

    void setReverberListener(OnReverberListener l);

    void start();

    void startUpgrade(String path, OnUpgradeListener listener);

    void stop();

    void setSwissListener(OnSwissListener swissListener);

    boolean isConnected();

    /**
     * DeviceController returns null while disconnected or when it has no transport.
     */
    byte[] readData();

    /**
     * Counts through the controller's ByteCounter, which is cleared on every connection change.
     */
    long getByteCount();

    void setEnabled(boolean enabled);
}
