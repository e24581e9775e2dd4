/*
 * Stand-in for the SDK's native noise suppressor (no native library exists here). A small gate in
 * its place: once initialised, a 16-bit PCM chunk whose loudest sample stays under
 * ratio * GATE_STEP is taken for noise and silenced; any other chunk passes unchanged.
 */
package com.solvifen.swiss.provide.noisesuppression;

public class NoiseSuppressionManager {
    public static final int GATE_STEP = 64;
    private static final NoiseSuppressionManager instance = new NoiseSuppressionManager();
    private volatile int ratio;
    private volatile boolean initialised;

    private NoiseSuppressionManager() {
    }

    public static NoiseSuppressionManager getInstance() {
        return instance;
    }

    public void setNsRatio(int ratio) {
        this.ratio = Math.max(0, ratio);
    }

    public void initNoiseSuppression() {
        initialised = true;
    }

    public byte[] suppression(byte[] pcm) {
        if (pcm == null || !initialised || ratio == 0) {
            return pcm;
        }
        int peak = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        return peak < ratio * GATE_STEP ? new byte[pcm.length] : pcm;
    }
}
