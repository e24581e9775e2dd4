/*
 * Registered through Device.setOnEffectListener; gets the effect as a plain int.
 */
package com.solvifen.swiss.provide.listeren;

public interface OnEffectListener {
    void effectChange(int effect);
}
