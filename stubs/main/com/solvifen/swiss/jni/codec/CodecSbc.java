/*
 * Stand-in for the native SBC decoder (no native library exists here): the headset stand-in sends
 * PCM, so "decoding" copies the payload through.
 */
package com.solvifen.swiss.jni.codec;

public class CodecSbc {

    public int SbcInit(int mode) {
        return 0;
    }

    public static int SbcDecode(byte[] in, int len, byte[] out) {
        int n = Math.min(Math.min(len, in.length), out.length);
        System.arraycopy(in, 0, out, 0, n);
        return n;
    }

    public void SbcExit() {
    }
}
