package com.solvifen.swiss.provide.enums;

/**
 * Voice effect, sent as parameter 26; the value is also the index of its button on the home screen.
 */
public enum SoundEffect {
    DEFAULT(0), MAN(1), WOMAN(2), CHILDREN(3), ELECTRIC(4), MACHINE(5);

    private final int value;

    SoundEffect(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
