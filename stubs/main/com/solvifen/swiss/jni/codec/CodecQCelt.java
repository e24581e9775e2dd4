/*
 * Stand-in for the native QCELT decoder (no native library exists here): the headset stand-in
 * sends PCM in 194-byte frames, so "decoding" copies each frame through.
 */
package com.solvifen.swiss.jni.codec;

public class CodecQCelt {

    public static int initDecode() {
        return 0;
    }

    public int decode(byte[] in, int len, byte[] out) {
        int n = Math.min(Math.min(len, in.length), out.length);
        System.arraycopy(in, 0, out, 0, n);
        return n;
    }

    public static void closeDecode() {
    }
}
