/*
 * Stand-in for the SDK's native PCM processor (no native library exists here). It does the work
 * in Java: channel and bit-depth conversion, a delay-and-sum beamformer for two channels and
 * linear-interpolation resampling. It keeps no state between calls, so the release calls free
 * nothing.
 */
package com.solvifen.swiss.jni;

public class DefaultNativeProcessor implements CodecType {
    private static final int MAX_LAG = 8;

    private static short sample(byte[] pcm, int index) {
        return (short) ((pcm[2 * index] & 0xff) | (pcm[2 * index + 1] << 8));
    }

    private static void put(byte[] out, int index, int value) {
        out[2 * index] = (byte) value;
        out[2 * index + 1] = (byte) (value >> 8);
    }

    @Override
    public byte[] convert(byte[] pcm, int channels, int bitDepth) {
        if (pcm == null || (channels != 1 && channels != 2) || bitDepth % 8 != 0 || bitDepth < 8 || bitDepth > 32) {
            return new byte[0];
        }
        int frames = pcm.length / 4;
        int width = bitDepth / 8;
        byte[] out = new byte[frames * channels * width];
        int o = 0;
        for (int f = 0; f < frames; f++) {
            int left = sample(pcm, 2 * f);
            int right = sample(pcm, 2 * f + 1);
            int[] values = channels == 1 ? new int[]{(left + right) / 2} : new int[]{left, right};
            for (int v : values) {
                if (width == 1) {
                    out[o++] = (byte) ((v >> 8) + 128);
                } else {
                    int scaled = v << (8 * (width - 2));
                    for (int b = 0; b < width; b++) {
                        out[o++] = (byte) (scaled >> (8 * b));
                    }
                }
            }
        }
        return out;
    }

    @Override
    public byte[] beamform(byte[] pcm) {
        if (pcm == null) {
            return new byte[0];
        }
        int frames = pcm.length / 4;
        // the lag (right behind left, in samples) with the strongest correlation steers the beam
        int bestLag = 0;
        double best = Double.NEGATIVE_INFINITY;
        for (int lag = -MAX_LAG; lag <= MAX_LAG; lag++) {
            double sum = 0;
            for (int f = Math.max(0, -lag); f < frames && f + lag < frames; f++) {
                sum += (double) sample(pcm, 2 * f) * sample(pcm, 2 * (f + lag) + 1);
            }
            if (sum > best) {
                best = sum;
                bestLag = lag;
            }
        }
        byte[] out = new byte[frames * 2];
        for (int f = 0; f < frames; f++) {
            int left = sample(pcm, 2 * f);
            int r = f + bestLag;
            int right = r >= 0 && r < frames ? sample(pcm, 2 * r + 1) : left;
            put(out, f, (left + right) / 2);
        }
        return out;
    }

    @Override
    public byte[] resample(byte[] in, int inRate, int outRate, int bytesPerFrame) {
        if (in == null || inRate <= 0 || outRate <= 0 || bytesPerFrame < 2 || bytesPerFrame % 2 != 0) {
            return new byte[0];
        }
        int channels = bytesPerFrame / 2;
        int frames = in.length / bytesPerFrame;
        int outFrames = (int) ((long) frames * outRate / inRate);
        byte[] out = new byte[outFrames * bytesPerFrame];
        for (int f = 0; f < outFrames; f++) {
            double pos = (double) f * inRate / outRate;
            int i = (int) pos;
            double frac = pos - i;
            for (int c = 0; c < channels; c++) {
                int a = sample(in, i * channels + c);
                int b = i + 1 < frames ? sample(in, (i + 1) * channels + c) : a;
                put(out, f * channels + c, (int) Math.round(a + (b - a) * frac));
            }
        }
        return out;
    }

    @Override
    public void releaseConversion() {
    }

    @Override
    public void releaseBeamformer() {
    }

    @Override
    public void releaseResample() {
    }
}
