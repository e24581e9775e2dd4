package com.solvifen.swiss.provide.enums;

/**
 * Light pattern. The value is the parameter key it is sent under: 200 + its Protocol.LedEffect code.
 */
public enum LightState {
    CLOSE(201), TWINKLE(202), BREATHING(203);

    private final int value;

    LightState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
