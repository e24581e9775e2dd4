package com.solvifen.swiss.sdk.module.codec;

import com.solvifen.swiss.jni.CodecType;
import com.solvifen.swiss.jni.codec.decoder.AudioDecoder;
import com.solvifen.swiss.jni.codec.decoder.QCeltDecoder;
import com.solvifen.swiss.jni.codec.decoder.SbcDecoder;

/**
 * Picks the decoder the stream start names (SBC for value 0, QCELT for 190) and closes it when the
 * stream stops. With no decoder chosen the payload is passed on as it is.
 */
public class DefaultCodec implements CodecProcessor {
    private int sampleRate;
    private int channels;
    private AudioDecoder decoder;

    @Override
    public void configure(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    @Override
    public synchronized void configure(CodecType.Codec codec, int value) {
        if (codec == CodecType.Codec.SBC) {
            open(new SbcDecoder(), value);
        }
    }

    @Override
    public synchronized void configure(CodecType.Format format, int value) {
        if (format == CodecType.Format.QCELT) {
            open(new QCeltDecoder(), value);
        }
    }

    private void open(AudioDecoder next, int value) {
        reset();
        next.open();
        next.init(sampleRate, channels, value, 16, 0);
        decoder = next;
    }

    @Override
    public synchronized void reset() {
        if (decoder != null) {
            decoder.close();
            decoder = null;
        }
    }

    @Override
    public synchronized byte[] decode(byte[] data) {
        return decoder == null ? data : decoder.decode(data);
    }
}
