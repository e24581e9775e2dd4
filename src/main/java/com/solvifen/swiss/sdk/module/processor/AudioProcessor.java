package com.solvifen.swiss.sdk.module.processor;

/**
 * Handles one frame read from the headset.
 */
public interface AudioProcessor {
    /**
     * @return the audio payload of an audio frame; null for any other or a bad frame
     */
    byte[] process(byte[] rawPacket);
}
