/*
 * Forwards both controller calls to a BluetoothConnectionHolder created at construction, skipping
 * them when that field is null. Callers therefore reach the profile monitor through two
 * null-checking layers.
 */
package com.solvifen.swiss.sdk.module.bluetooth;

import com.solvifen.swiss.sdk.codec.NullChecks;

public class NullSafeConnection implements ConnectionController {

    private ConnectionController delegate = new BluetoothConnectionHolder();

    @Override
    public void start() {
        if (NullChecks.isNotNull(delegate)) {
            delegate.start();
        }
    }

    @Override
    public void setStateListener(HeadsetStateListener stateListener) {
        if (NullChecks.isNotNull(delegate)) {
            delegate.setStateListener(stateListener);
        }
    }
}
