/*
 * Registered through Device.setOnSwissListener; reports connection changes by device name, and
 * record events.
 */
package com.solvifen.swiss.provide.listeren;

public interface OnSwissListener {
    void onDeviceState(String name, boolean connected);

    void onRecord();
}
