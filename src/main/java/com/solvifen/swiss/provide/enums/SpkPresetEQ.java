package com.solvifen.swiss.provide.enums;

/**
 * Speaker EQ preset, sent as parameter 51; the value is also the index of its button on the home screen.
 */
public enum SpkPresetEQ {
    NORMAL(0), VOCAL(1), POPULAR(2), SUBWOOFER(3);

    private final int value;

    SpkPresetEQ(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null.
     */
    public static SpkPresetEQ valueOf(int value) {
        for (SpkPresetEQ e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }
}
