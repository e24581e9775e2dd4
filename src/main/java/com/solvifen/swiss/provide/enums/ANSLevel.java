package com.solvifen.swiss.provide.enums;

/**
 * Noise suppression level, sent as parameter 15 (0 = off).
 */
public enum ANSLevel {
    LEVEL_0(0), LEVEL_1(1), LEVEL_2(2), LEVEL_3(3);

    private final int value;

    ANSLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null.
     */
    public static ANSLevel valueOf(int value) {
        for (ANSLevel e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }
}
