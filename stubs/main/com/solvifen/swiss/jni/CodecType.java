/*
 * Stand-in for the SDK's native audio library interface (no native library exists here): the
 * PCM processing calls and the codec names. Implemented by DefaultNativeProcessor.
 */
package com.solvifen.swiss.jni;

public interface CodecType {
    enum Codec {SBC}

    enum Format {QCELT}

    /**
     * 16-bit stereo PCM to the given channel count (1 or 2) and bit depth (8, 16, 24 or 32).
     */
    byte[] convert(byte[] pcm, int channels, int bitDepth);

    /**
     * 16-bit stereo PCM from two microphones to one 16-bit mono beam.
     */
    byte[] beamform(byte[] pcm);

    /**
     * 16-bit PCM of bytesPerFrame / 2 channels from inRate to outRate.
     */
    byte[] resample(byte[] in, int inRate, int outRate, int bytesPerFrame);

    void releaseConversion();

    void releaseBeamformer();

    void releaseResample();
}
