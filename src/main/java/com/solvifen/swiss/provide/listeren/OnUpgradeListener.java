/*
 * Passed to Device.startUpgrade; gets current/total progress counts and an UpgradeState outcome.
 */
package com.solvifen.swiss.provide.listeren;

import com.solvifen.swiss.provide.enums.UpgradeState;

public interface OnUpgradeListener {
    void onReceive(long current, long total);

    void onUpgrade(UpgradeState state);
}
