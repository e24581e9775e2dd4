/*
 * getValue maps CLOSE to 0 and OPEN to 1.
 */
package com.solvifen.swiss.provide.enums;

/**
 * On/off switch.
 */
public enum State {
    CLOSE(0), OPEN(1);

    private final int value;

    State(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
