package com.solvifen.swiss.provide.enums;

/**
 * Outcome of a firmware upgrade.
 */
public enum UpgradeState {
    STATE_ERROR, NO_SUPPORT, TIME_OUT, FAIL, SUCCESS, NO_FILE, IO_ERROR
}
