/*
 * Forwards start and listener registration to a BluetoothProfileMonitor it creates itself, and
 * does nothing when that field is null.
 */
package com.solvifen.swiss.sdk.module.bluetooth;

public class BluetoothConnectionHolder implements ConnectionController {

    private BluetoothProfileMonitor monitor = new BluetoothProfileMonitor();

    @Override
    public void start() {
        if (monitor == null) {
            return;
        }

        monitor.start();
    }

    @Override
    public void setStateListener(HeadsetStateListener stateListener) {
        if (monitor == null) {
            return;
        }

        monitor.setStateListener(stateListener);
    }
}
