package com.solvifen.swiss.provide.exception;

/**
 * SDK error with a numeric code (10000 not initialised, 10001 no client id or secret, 10002 no
 * Bluetooth).
 */
public class SWException extends RuntimeException {
    private final int code;

    public SWException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
