/*
 * Lifecycle shared by the audio decoders: init, open, decode byte arrays, close.
 */
package com.solvifen.swiss.jni.codec.decoder;

public interface AudioDecoder {

    int init(int sampleRate, int channels, int encodeBitRate, int bitCount, int encode);

    void open();

    byte[] decode(byte[] data);

    void close();
}
