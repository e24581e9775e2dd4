package com.solvifen.swiss.provide.enums;

/**
 * Mic EQ preset, sent as parameter 50; the value is also the index of its button on the home screen.
 */
public enum MicPresetEQ {
    NORMAL(0), LOW(1), HIGH(2), SOFT(3);

    private final int value;

    MicPresetEQ(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null.
     */
    public static MicPresetEQ valueOf(int value) {
        for (MicPresetEQ e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }
}
