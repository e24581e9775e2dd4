package com.solvifen.swiss.provide.enums;

/**
 * Which microphones are active, sent as parameter 99 (bit 0 the headset's own mic, bit 1 the external mic).
 */
public enum MicActiveBitmap {
    NONE(0), INTERNAL(1), EXTERNAL(2), BOTH(3);

    private final int value;

    MicActiveBitmap(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
