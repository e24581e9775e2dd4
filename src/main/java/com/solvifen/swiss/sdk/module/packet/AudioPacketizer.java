package com.solvifen.swiss.sdk.module.packet;

/**
 * Turns a parameter key and its value into the packet the headset understands.
 */
public interface AudioPacketizer {
    /**
     * @return the packet, or null for a key or value with no packet
     */
    <T> byte[] buildPacket(int key, T value);
}
