/*
 * Registered through Device.setOnReverberListener; receives the reverber value as an int.
 */
package com.solvifen.swiss.provide.listeren;

public interface OnReverberListener {
    void onReverber(int value);
}
