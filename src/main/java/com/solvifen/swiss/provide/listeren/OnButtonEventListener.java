/*
 * Registered through Device.setOnButtonEventListener; told whether the button is pressed.
 */
package com.solvifen.swiss.provide.listeren;

public interface OnButtonEventListener {
    void onButtonPressed(boolean pressed);
}
