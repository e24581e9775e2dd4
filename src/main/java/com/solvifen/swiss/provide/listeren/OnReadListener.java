package com.solvifen.swiss.provide.listeren;

public interface OnReadListener {
    /**
     * @param pcm   one decoded chunk
     * @param pts   PCM bytes handed out so far in this recording, this chunk included
     * @param extra the device's PCM timestamp ({@link com.solvifen.swiss.api.Device#getPcmTimestamp()})
     */
    void onRead(byte[] pcm, long pts, long extra);

    void onReadEnd();
}
