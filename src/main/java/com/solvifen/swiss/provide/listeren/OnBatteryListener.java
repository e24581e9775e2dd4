/*
 * Registered through Device.setOnBatteryListener; receives the battery level as an int.
 */
package com.solvifen.swiss.provide.listeren;

public interface OnBatteryListener {
    void onBattery(int level);
}
