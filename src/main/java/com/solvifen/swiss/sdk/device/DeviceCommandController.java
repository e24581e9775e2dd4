/*
 * Sends device parameters and commands, wires event listeners and drives firmware upgrades on top
 * of the inherited controller state (transport, deviceInfo, savedRecordMode, connected, streaming). A
 * private upgrading flag blocks readData, start, reset and close while an upgrade runs, and only
 * the FirmwareUpgrader callback changes it. All parameter writes go through setParameter, which
 * drops unsupported types and rewrites some values before sendCommand. The listener setters only
 * store references in inherited fields for other code to call.
 */
package com.solvifen.swiss.sdk.device;

import android.text.TextUtils;

import com.solvifen.swiss.jni.NativeBridge;
import com.solvifen.swiss.provide.domain.DeviceInfo;
import com.solvifen.swiss.provide.enums.MicActiveBitmap;
import com.solvifen.swiss.provide.enums.RecordMode;
import com.solvifen.swiss.provide.enums.UpgradeState;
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
import com.solvifen.swiss.provide.utils.SWUtils;

/**
 * 设备命令控制器，实现设备控制、数据读取、OTA升级等功能
 */
public class DeviceCommandController extends DeviceController {

    /**
     * The upgrader's state callback in startUpgrade sets this to true and back to false; it stays
     * false until an upgrade reports that it is on.
     */
    private boolean upgrading = false;

    /**
     * 设置参数
     * @param type 参数类型
     * @param value 参数值
     */
    @Override
    public void setParameter(int type, int value) {
        // Types that the SupportedDevices registry rejects are dropped silently, and no command is
        // sent.
        if (SupportedDevices.getInstance().isUnsupported(type)) {
            return;
        }

        // Type 100: the value moves into the upper nibble and anything above bit 7 is discarded,
        // so 5 becomes 0x50 (80) while 20 becomes 320 & 0xff = 64.
        if (100 == type) {
            // 参数值左移4位，只保留低8位
            value = value << 4;
            value = value & 0xff;
        } else if (101 == type) {
            // 值为107时恢复之前保存的值，否则保存非去人声开启的值
            if (RecordMode.REVERT.getValue() == value) {
                // 107 is a restore request, and if no positive value has been saved, 107 itself is
                // sent.
                if (0 < savedRecordMode) {
                    value = savedRecordMode;
                }
            } else {
                // Any other value except DEVOCAL_OPEN is remembered so that a later 107 sends it
                // back; sending DEVOCAL_OPEN leaves the saved value untouched.
                if (value != RecordMode.DEVOCAL_OPEN.getValue()) {
                    savedRecordMode = value;
                }
            }
        }

        sendCommand(type, value);
    }

    /**
     * 设置麦克风激活状态
     * @param mic 麦克风激活位图
     */
    @Override
    public void setMicActive(MicActiveBitmap mic) {
        // Mic selection goes through setParameter as type 99, so the unsupported-type filter
        // applies to it as well.
        setParameter(99, mic.getValue());
    }

    /**
     * 设置电池监听器
     * @param batteryListener 电池监听器
     */
    @Override
    public void setBatteryListener(OnBatteryListener batteryListener) {
        this.batteryListener = batteryListener;
    }

    /**
     * 设置按键事件监听器
     * @param buttonEventListener 按键事件监听器
     */
    @Override
    public void setButtonEventListener(OnButtonEventListener buttonEventListener) {
        this.buttonEventListener = buttonEventListener;
    }

    /**
     * 设置去人声监听器
     * @param devocalListener 去人声监听器
     */
    @Override
    public void setDevocalListener(OnDevocalListener devocalListener) {
        this.devocalListener = devocalListener;
    }

    /**
     * 设置EQ监听器
     * @param eqListener EQ监听器
     */
    @Override
    public void setEQListener(OnEQListener eqListener) {
        this.eqListener = eqListener;
    }

    /**
     * 设置音效监听器
     * @param effectListener 音效监听器
     */
    @Override
    public void setEffectListener(OnEffectListener effectListener) {
        this.effectListener = effectListener;
    }

    /**
     * 设置外扩麦克风状态监听器
     * @param extMicStatusListener 外扩麦克风状态监听器
     */
    @Override
    public void setExtMicStatusListener(OnExtMicStatusListener extMicStatusListener) {
        this.extMicStatusListener = extMicStatusListener;
    }

    /**
     * 设置耳机插拔状态监听器
     * @param jackStatusListener 耳机插拔状态监听器
     */
    @Override
    public void setJackStatusListener(OnJackStatusListener jackStatusListener) {
        this.jackStatusListener = jackStatusListener;
    }

    /**
     * 设置混响监听器
     * @param reverberListener 混响监听器
     */
    @Override
    public void setReverberListener(OnReverberListener reverberListener) {
        this.reverberListener = reverberListener;
    }

    /**
     * 设置Swiss总监听器
     * @param swissListener Swiss总监听器
     */
    @Override
    public void setSwissListener(OnSwissListener swissListener) {
        this.swissListener = swissListener;
    }

    /**
     * 开始OTA固件升级
     * @param path 固件文件路径
     * @param listener 升级状态监听器
     */
    @Override
    public void startUpgrade(String path, final OnUpgradeListener listener) {
        // Returns early while an upgrade is running or when no listener is given; the error paths
        // below call the listener directly.
        if (upgrading || null == listener) {
            return;
        }

        // An active stream blocks the upgrade, and the listener receives STATE_ERROR.
        if (streaming) {
            listener.onUpgrade(UpgradeState.STATE_ERROR);
            return;
        }

        if (SupportedDevices.getInstance().isDfuUnsupported()) {
            listener.onUpgrade(UpgradeState.NO_SUPPORT);
            return;
        }

        // The upgrader gets this controller and reports on/off through the callback, and that flag
        // is what gates the other methods while it runs.
        FirmwareUpgrader upgrader = new FirmwareUpgrader(this, path, listener);
        upgrader.setStateCallback(new FirmwareUpgrader.UpgradeStateListener() {
            @Override
            public void onUpgradeStateChanged(boolean on) {
                upgrading = on;
            }
        });
        upgrader.startUpgrade();
    }

    /**
     * 设置启用状态
     * @param enable 是否启用
     */
    @Override
    public void setEnabled(boolean enable) {
        NativeBridge.getInstance().setEnabled(enable);
    }

    /**
     * 读取原始数据
     * @return 读取的数据，如果正在升级则返回null
     */
    @Override
    public byte[] readData() {
        // Returns null while upgrading instead of reading through the inherited path, so callers
        // must handle null.
        if (upgrading) {
            return null;
        }

        return super.readData();
    }

    /**
     * 启动控制器
     */
    @Override
    public void start() {
        // Does nothing while an upgrade runs or before a transport exists.
        if (upgrading || null == transport) {
            return;
        }

        transport.scheduleConnect(500L);
    }

    /**
     * 停止控制器
     */
    @Override
    public void stop() {
        if (null != transport) {
            transport.disconnect();
        }
    }

    /**
     * 重置设备
     */
    @Override
    public void reset() {
        if (upgrading) {
            return;
        }
        // Command 3 carries 190 when deviceInfo exists and checkVersion rates its firmware version
        // equal to or above "0.4.9"; otherwise it carries 0, including when deviceInfo is null.
        sendCommand(3,
                (deviceInfo != null && SWUtils.checkVersion(deviceInfo.getFirmwareVersion(), "0.4.9") >= 0)
                        ? 190 : 0);
    }

    /**
     * 关闭设备
     */
    @Override
    public void close() {
        if (upgrading) {
            return;
        }
        // Uses the same firmware-dependent argument as reset, with command 4.
        sendCommand(4,
                (deviceInfo != null && SWUtils.checkVersion(deviceInfo.getFirmwareVersion(), "0.4.9") >= 0)
                        ? 190 : 0);
    }

    /**
     * 获取设备信息
     * @return 设备信息对象
     */
    @Override
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * 检查设备名称是否属于已知型号
     * @return 如果设备名称包含已知型号名返回true，否则返回false
     */
    @Override
    public boolean isConnected() {
        // Reports whether the device name matches one of the listed model names, not the link
        // state. contains() lets names with extra text around a model name match, and a null
        // deviceInfo or an empty name gives false.
        if (this.deviceInfo != null && !TextUtils.isEmpty(this.deviceInfo.getDeviceName())) {
            return (this.deviceInfo.getDeviceName().contains("Acme ALAYA Pro") ||
                    this.deviceInfo.getDeviceName().contains("Acme ALAYA") ||
                    this.deviceInfo.getDeviceName().contains("Acme SMIC") ||
                    this.deviceInfo.getDeviceName().contains("Acme SOLO") ||
                    this.deviceInfo.getDeviceName().contains("Globex K歌") ||
                    this.deviceInfo.getDeviceName().contains("Smart Mike+"));
        }
        return false;
    }

    /**
     * 检查设备是否已准备就绪
     * @return 如果设备已准备就绪返回true，否则返回false
     */
    @Override
    public boolean isReady() {
        // Unlike isConnected, this returns the inherited connected flag directly.
        return this.connected;
    }
}
