/*
 * Decodes each input array through CodecSbc in one call into a fixed 12288-byte buffer, returning
 * a copy trimmed to the reported size, or null if that size is not positive. init() just returns
 * 0; open() creates and initializes the codec, and close() exits it and clears the field so decode
 * then returns null.
 */
package com.solvifen.swiss.jni.codec.decoder;

import com.solvifen.swiss.jni.codec.CodecSbc;

public class SbcDecoder implements AudioDecoder {
    private CodecSbc codec;
    private byte[] tempSbcBuffer;

    @Override
    public int init(int sampleRate, int channels, int encodeBitrate, int bitCount, int encode) {
        return 0;
    }

    @Override
    public void open() {
        codec = new CodecSbc();
        codec.SbcInit(0);
        tempSbcBuffer = new byte[3072 * 4];
    }

    @Override
    public byte[] decode(byte[] data) {
        if (codec != null && data != null && tempSbcBuffer != null) {
            int size = CodecSbc.SbcDecode(data, data.length, tempSbcBuffer);
            if (size > 0) {
                byte[] temp = new byte[size];
                System.arraycopy(tempSbcBuffer, 0, temp, 0, temp.length);
                return temp;
            }
        }
        return null;
    }

    @Override
    public void close() {
        if (codec != null) {
            codec.SbcExit();
            codec = null;
        }
    }
}
