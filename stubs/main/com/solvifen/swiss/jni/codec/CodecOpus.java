/*
 * Stand-in for the native Opus decoder (no native library exists here): "decoding" copies the
 * PCM payload through.
 */
package com.solvifen.swiss.jni.codec;

public class CodecOpus {

    public static int initDecode(int sampleRate, int channels, int encode) {
        return 0;
    }

    public static int decode(byte[] in, int len, byte[] out) {
        int n = Math.min(Math.min(len, in.length), out.length);
        System.arraycopy(in, 0, out, 0, n);
        return n;
    }

    public static void closeDecode() {
    }
}
