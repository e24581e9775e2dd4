package com.solvifen.swiss.jni.codec.decoder;

import com.solvifen.swiss.jni.codec.CodecOpus;

public class OpusDecoder implements AudioDecoder {
    private CodecOpus codec;
    private byte[] tempOpusBuffer;

    @Override
    public int init(int sampleRate, int channels, int encodeBitrate, int bitCount, int encode) {
        if (codec != null) {
            return CodecOpus.initDecode(sampleRate, channels, encode);
        }
        return -1;
    }

    @Override
    public void open() {
        codec = new CodecOpus();
        tempOpusBuffer = new byte[3072 * 4];
    }

    @Override
    public byte[] decode(byte[] data) {
        if (codec != null && data != null && tempOpusBuffer != null) {
            // Output is written into a fixed 12288-byte buffer. Null is returned for null input, a
            // call before open() or after close(), or a non-positive size.
            int size = CodecOpus.decode(data, data.length, tempOpusBuffer);
            if (size > 0) {
                byte[] temp = new byte[size];
                System.arraycopy(tempOpusBuffer, 0, temp, 0, temp.length);
                return temp;
            }
        }
        return null;
    }

    @Override
    public void close() {
        if (codec != null) {
            CodecOpus.closeDecode();
            // Cleared so later decode calls return null instead of using a closed codec.
            codec = null;
        }
    }
}
