/*
 * Declares the decoding contract: configure by sample rate and channels, by codec or by format,
 * reset, and decode one payload at a time.
 */
package com.solvifen.swiss.sdk.module.codec;

import com.solvifen.swiss.jni.CodecType;

/**
 * Decodes the headset's audio payloads into PCM.
 */
public interface CodecProcessor {
    void configure(int sampleRate, int channels);

    void configure(CodecType.Codec codec, int value);

    void configure(CodecType.Format format, int value);

    void reset();

    byte[] decode(byte[] data);
}
