/*
 * Passed to Device.setOnJaceStatusListener; told whether the jack is plugged.
 */
package com.solvifen.swiss.provide.listeren;

public interface OnJackStatusListener {
    void OnJackStatus(boolean plugged);
}
