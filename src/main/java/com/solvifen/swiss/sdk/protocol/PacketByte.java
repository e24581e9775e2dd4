package com.solvifen.swiss.sdk.protocol;

/**
 * A field value packed into a byte by PacketUtils.
 */
public interface PacketByte {
    int getValue();
}
