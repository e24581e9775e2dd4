/*
 * Watches Bluetooth state and turns it into connected or disconnected calls on one
 * HeadsetStateListener. start registers a broadcast receiver for adapter power-off, A2DP
 * connection changes and a custom takeover action, then asks the adapter for the headset profile
 * proxy. The receiver and the proxy callback both end in notifyConnectionState. That method
 * reports connected only once the proxy is stored. The disconnectedByOtherApp flag links the
 * paths: a takeover broadcast sets it, and while it is set, A2DP connect events are ignored.
 */
package com.solvifen.swiss.sdk.module.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solvifen.swiss.provide.exception.SWException;
import com.solvifen.swiss.provide.utils.SWLog;
import com.solvifen.swiss.sdk.SDKHelper;
import com.solvifen.swiss.sdk.codec.PacketUtils;

public class BluetoothProfileMonitor {

    private final String tag = BluetoothProfileMonitor.class.getSimpleName();

    private BluetoothAdapter bluetoothAdapter;
    private StateReceiver stateReceiver;
    private BluetoothHeadset headset;
    private HeadsetStateListener stateListener;
    private ProfileServiceListener profileListener;
    /**
     * Cleared only when a connected state reaches a non-null listener. Because the A2DP branch
     * returns early while this flag is set, that can only happen through onServiceConnected.
     */
    private boolean disconnectedByOtherApp = false; //是否被其他app断开

    private void notifyConnectionState(boolean state) {
        // Until onServiceConnected stores the proxy, headset is null, so even a connect event is
        // reported as disconnected.
        boolean connected = state && headset != null;

        if (stateListener != null) {
            stateListener.onHeadsetStateChanged(connected, headset);
            if (connected) {
                disconnectedByOtherApp = false;
            }
        }
    }

    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction("action_swiss_other_app_connect");

        stateReceiver = new StateReceiver();
        // The receiver is registered before the adapter check, so it stays registered when
        // initBluetoothAdapter throws.
        SDKHelper.getContext().registerReceiver(stateReceiver, filter);
    }

    private void initBluetoothAdapter() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            // SWException is unchecked here and propagates out of start, through both connection
            // wrappers, to the caller.
            throw new SWException(10002, "Device does not support Bluetooth");
        }

        profileListener = new ProfileServiceListener();
        // The proxy is delivered asynchronously through profileListener.
        bluetoothAdapter.getProfileProxy(SDKHelper.getContext(), profileListener, BluetoothProfile.HEADSET);
    }

    public void start() {
        registerStateReceiver();
        initBluetoothAdapter();
    }

    public void setStateListener(HeadsetStateListener stateListener) {
        this.stateListener = stateListener;
    }

    protected final class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = false;
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // Only a power-off passes this check; it is reported as disconnected because
                    // connected stays false.
                    if (BluetoothAdapter.STATE_OFF != intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
                        return;
                    }

                    SWLog.i(tag, "STATE OFF");
                    break;
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                    if (state == BluetoothProfile.STATE_CONNECTED) {
                        SWLog.i(tag, "STATE CONNECTED");
                        if (disconnectedByOtherApp) { //another app took over the headset, do not connect
                            SWLog.i(tag, "disconnectFormOhter not connect");
                            return;
                        }
                        connected = true;
                    } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                        SWLog.i(tag, "STATE DISCONNECTED");
                    } else {
                        // Other states, such as connecting or disconnecting, produce no
                        // notification.
                        return;
                    }
                    break;
                case "action_swiss_other_app_connect":
                    String appTag = PacketUtils.getIntentKey(intent);
                    // A broadcast carrying this app's own tag is ignored. Any other tag sets the
                    // takeover flag and reports disconnected.
                    if (SDKHelper.getAppTag().equals(appTag)) {
                        return;
                    } else {
                        SWLog.i(tag, "swiss disconncet AppTag ：" + appTag);
                        disconnectedByOtherApp = true;
                    }
                    break;
                default:
                    return;
            }

            notifyConnectionState(connected);
        }
    }

    private class ProfileServiceListener implements BluetoothProfile.ServiceListener {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (proxy == null) {
                return;
            }

            if (profile == BluetoothProfile.HEADSET) {
                SWLog.i(tag, "onServiceConnected");
                // The cast holds because profile was checked to be HEADSET; storing it lets later
                // notifications report connected.
                headset = (BluetoothHeadset) proxy;
                notifyConnectionState(true);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
        }
    }
}
