/*
 * Registered through Device.setOnDevocalListener; the boolean tells whether devocal is open.
 */
package com.solvifen.swiss.provide.listeren;

public interface OnDevocalListener {
    void onDevocal(boolean open);
}
