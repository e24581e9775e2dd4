/*
 * Decodes QCelt input as consecutive 194-byte frames, decodes each into a 4096-byte scratch
 * buffer, and appends the result to a PCM buffer that is returned as a trimmed copy. init() and
 * decode() both need the codec that open() creates, and close() clears it so decode then returns
 * null.
 */
package com.solvifen.swiss.jni.codec.decoder;

import com.solvifen.swiss.jni.codec.CodecQCelt;

public class QCeltDecoder implements AudioDecoder {
    private CodecQCelt codec;
    private byte[] tempPcmBuffer;
    private byte[] QCeltFrameBuffer;

    @Override
    public int init(int sampleRate, int channels, int encodeBitrate, int bitCount, int encode) {
        if (codec != null) {
            return CodecQCelt.initDecode();
        }
        return -1;
    }

    @Override
    public void open() {
        codec = new CodecQCelt();
        tempPcmBuffer = new byte[4096 * 5];
        QCeltFrameBuffer = new byte[4096];
    }

    @Override
    public byte[] decode(byte[] data) {
        if (codec != null && data != null && tempPcmBuffer != null) {
            int pcmLength = 0;
            byte[] QCelt = new byte[194];
            byte[] frameBuffer = new byte[4096];
            // Bytes after the last full frame are ignored: 400 bytes give 2 frames and drop 12,
            // and under 194 bytes gives no frames and a null result.
            int frameCount = data.length / 194;
            // Long arithmetic keeps a large frame count from overflowing. For example, 6 frames
            // need 24576 bytes, more than the initial 20480, so the buffer is replaced and kept at
            // that size.
            long required = (long) frameCount * frameBuffer.length;
            if (required > tempPcmBuffer.length) {
                tempPcmBuffer = new byte[(int) required];
            }
            while (frameCount > 0) {
                // Offset of the current frame: with 3 frames it reads at 0, then 194, then 388.
                System.arraycopy(data, (data.length / 194 - frameCount) * 194, QCelt, 0, 194);
                //不可随意改动
                int decodeSize = codec.decode(QCelt, 194, frameBuffer);
                if (decodeSize > 0) {
                    decodeSize = Math.min(decodeSize, frameBuffer.length);
                    System.arraycopy(frameBuffer, 0, tempPcmBuffer, pcmLength, decodeSize);
                    pcmLength += decodeSize;
                }
                frameCount--;
            }
            if (pcmLength > 0) {
                byte[] temp = new byte[pcmLength];
                System.arraycopy(tempPcmBuffer, 0, temp, 0, temp.length);
                return temp;
            }
        }
        return null;
    }

    @Override
    public void close() {
        if (codec != null) {
            CodecQCelt.closeDecode();
            // Cleared so later decode calls return null instead of using a closed codec.
            codec = null;
        }
    }
}
