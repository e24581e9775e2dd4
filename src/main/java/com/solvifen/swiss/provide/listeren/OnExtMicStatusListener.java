/*
 * Registered through Device.setOnExtMicStatusListener; told whether the external mic is plugged.
 */
package com.solvifen.swiss.provide.listeren;

public interface OnExtMicStatusListener {
    void onMicStatus(boolean plugged);
}
