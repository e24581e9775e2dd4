/*
 * Checks SWDataProcessManager's PCM helpers against hand-worked sample values, built by pcm as
 * little-endian 16-bit samples. Also checks that both decoders return null once closed.
 */
package com.solvifen.swiss.provide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.solvifen.swiss.jni.codec.decoder.AudioDecoder;
import com.solvifen.swiss.jni.codec.decoder.OpusDecoder;
import com.solvifen.swiss.jni.codec.decoder.QCeltDecoder;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

/** SWDataProcessManager's conversion, beamforming and resampling of 16-bit PCM, and the decoders' close. */
public class DataProcessTest {
    private final SWDataProcessManager dsp = SWDataProcessManager.getInstance();

    private static byte[] pcm(int... samples) {
        ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int s : samples) {
            b.putShort((short) s);
        }
        return b.array();
    }

    @Test
    public void conversionMixesChannelsAndChangesBitDepth() {
        byte[] stereo = pcm(1000, 3000, -2000, 0);
        // Mono averages each pair: (1000+3000)/2 is 2000 and (-2000+0)/2 is -1000.
        assertArrayEquals(pcm(2000, -1000), dsp.conversion(stereo, 1, 16));
        // Eight-bit output is the high byte plus 128. For example, 1000>>8 is 3, giving 131; 3000
        // gives 139; -2000>>8 is -8, giving 120; 0 gives 128.
        assertArrayEquals(new byte[]{(byte) 131, (byte) 139, (byte) 120, (byte) 128}, dsp.conversion(stereo, 2, 8));
        // Twenty-four-bit output puts the 16-bit sample in the upper two bytes. 2000 is 0x07D0, so
        // the first sample reads 00 D0 07.
        assertArrayEquals(new byte[]{0, (byte) 0xd0, 0x07}, java.util.Arrays.copyOf(dsp.conversion(stereo, 1, 24), 3));
    }

    @Test
    public void beamformingAlignsTheSecondMicrophoneBeforeSumming() {
        int frames = 200;
        int[] left = new int[frames];
        Random r = new Random(1);
        for (int i = 0; i < frames; i++) {
            left[i] = r.nextInt(20000) - 10000;
        }
        int[] interleaved = new int[2 * frames];
        for (int i = 0; i < frames; i++) {
            interleaved[2 * i] = left[i];
            interleaved[2 * i + 1] = i >= 3 ? left[i - 3] : 0; // reaches the right mic 3 samples later
        }
        // The output must equal the left channel exactly, so the 3-sample lag has to be found and
        // removed before the channels are combined.
        assertArrayEquals(pcm(left), dsp.beanformer(pcm(interleaved)));
    }

    @Test
    public void resamplingInterpolatesUpAndDecimatesDown() {
        // Doubling the rate puts the midpoint 50 between 0 and 100 and repeats the last sample.
        // The same rate leaves the input unchanged, and halving the rate keeps samples 0, 1, 4 and
        // 5 of 0 to 7.
        assertArrayEquals(pcm(0, 50, 100, 100), dsp.resample(pcm(0, 100), 8000, 16000, 2));
        assertArrayEquals(pcm(0, 10, 20, 30), dsp.resample(pcm(0, 10, 20, 30), 44100, 44100, 4));
        assertArrayEquals(pcm(0, 1, 4, 5), dsp.resample(pcm(0, 1, 2, 3, 4, 5, 6, 7), 16000, 8000, 4));
    }

    @Test
    public void aClosedDecoderDecodesNothing() {
        for (AudioDecoder decoder : new AudioDecoder[]{new OpusDecoder(), new QCeltDecoder()}) {
            decoder.open();
            decoder.close();
            assertNull(decoder.decode(new byte[194]));
        }
    }
}
