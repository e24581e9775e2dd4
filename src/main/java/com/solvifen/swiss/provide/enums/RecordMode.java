package com.solvifen.swiss.provide.enums;

/**
 * Record mode, sent as parameter 101. REVERT (107) asks for the last saved mode again.
 */
public enum RecordMode {
    NORMAL_CLOSE(1), DRY_CLOSE(2), SING_ALONG_OPEN(3), CANTATA_CLOSE(4), DEVOCAL_OPEN(5), THIRD_MODE(6), REVERT(107);

    private final int value;

    RecordMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
