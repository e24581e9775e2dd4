/*
 * Builds frames with DefaultAudioPacketizer.buildPacket(key, value) and checks them with the
 * static DefaultAudioProcessor.parse and with process. Valid frames are shown to carry their type,
 * parameter, length and value at fixed offsets. One bad field, a cut frame or null is rejected by
 * parse and gives null from process. A hand-built audio frame shows the layout: a 17-byte header,
 * the payload and one trailing checksum byte.
 */
package com.solvifen.swiss.sdk.module.processor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvifen.swiss.provide.enums.LightState;
import com.solvifen.swiss.provide.enums.State;
import com.solvifen.swiss.sdk.codec.ByteUtils;
import com.solvifen.swiss.sdk.module.packet.DefaultAudioPacketizer;
import com.solvifen.swiss.sdk.protocol.Protocol.DspParam;
import com.solvifen.swiss.sdk.protocol.Protocol.LedEffect;
import com.solvifen.swiss.sdk.protocol.Protocol.MessageType;
import com.solvifen.swiss.sdk.protocol2.FrameInfo;
import com.solvifen.swiss.sdk.packet.PacketFactory;

import org.junit.Test;

import java.util.Arrays;

/** The packetizer's key rules and the frame parser's checks; both use one frame layout. */
public class FrameRulesTest {
    /**
     * Shared by every test; each test builds fresh frames from it.
     */
    private final DefaultAudioPacketizer packetizer = new DefaultAudioPacketizer();

    @Test
    public void aSettingBecomesAFrameOfItsTypeParameterAndValue() {
        byte[] packet = packetizer.buildPacket(26, 3);
        FrameInfo frame = DefaultAudioProcessor.parse(packet);
        assertTrue(frame.valid);
        assertEquals(MessageType.EFFECT_PARAM, frame.type);
        assertEquals(DspParam.SOUND_EFFECT.getCode(), frame.param);
        assertEquals(packet.length, frame.size);
        // The length field counts the payload plus 6, as in the hand-built audio frame below where
        // it is audio.length + 6.
        assertEquals(6 + 6, frame.length);
        assertEquals(3, ByteUtils.readInt(packet, 21, 22));
        // A value of 255 survives the value field without turning negative.
        assertEquals(255, ByteUtils.readInt(packetizer.buildPacket(26, 255), 21, 22));
    }

    @Test
    public void keysWithoutAPacketGiveNone() {
        // Key 7 has no packet. Key 26 with a String and key 3 with null also give null, so a value
        // of the wrong type yields no frame rather than an exception.
        assertNull(packetizer.buildPacket(7, 1));
        assertNull(packetizer.buildPacket(26, "3"));
        assertNull(packetizer.buildPacket(3, null));
    }

    @Test
    public void lightStatesAndFirmwareDataAndTimeSyncCarryTheirValues() {
        // OPEN encodes the effect's own LedEffect code, while CLOSE encodes LedEffect.CLOSE
        // whatever the light state.
        byte[] on = packetizer.buildPacket(LightState.TWINKLE.getValue(), State.OPEN.getValue());
        byte[] off = packetizer.buildPacket(LightState.TWINKLE.getValue(), State.CLOSE.getValue());
        assertEquals(LedEffect.TWINKLE.getCode(), ByteUtils.readInt(on, 21, 22));
        assertEquals(LedEffect.CLOSE.getCode(), ByteUtils.readInt(off, 21, 22));

        byte[] chunk = {9, 8, 7, 6, 5};
        byte[] data = packetizer.buildPacket(1, chunk);
        assertTrue(DefaultAudioProcessor.parse(data).valid);
        // Key 1 copies the raw bytes in from offset 17, leaving only the checksum byte after them.
        assertArrayEquals(chunk, Arrays.copyOfRange(data, 17, data.length - 1));

        // timeBase is set 5 s back, so the time-sync frame (key 22) carries the time elapsed since
        // then. That is 5000 ms plus the run time, hence the bound below 6000.
        PacketFactory.timeBase = System.currentTimeMillis() - 5000;
        long sent = ByteUtils.readLong(packetizer.buildPacket(22, 0), 19, 22);
        assertTrue(String.valueOf(sent), sent >= 5000 && sent < 6000);
        // Key 24 carries its value unchanged.
        assertEquals(1234, ByteUtils.readLong(packetizer.buildPacket(24, 1234), 19, 22));
    }

    @Test
    public void framesWithBrokenSizesMarksOrChecksumsAreDropped() {
        byte[] good = packetizer.buildPacket(50, 2);
        assertTrue(DefaultAudioProcessor.parse(good).valid);

        // Each copy breaks one thing: a header byte, a payload byte that the trailing checksum
        // covers, the mark at index 12, or the type byte. The list adds a frame one byte short, a
        // 10-byte stub and null.
        byte[] header = good.clone();
        header[5]++;
        byte[] payload = good.clone();
        payload[21]++;
        byte[] noMark = good.clone();
        noMark[12] = 'X';
        byte[] unknownType = good.clone();
        unknownType[16] = 0x13;
        for (byte[] bad : new byte[][]{header, payload, noMark, unknownType, Arrays.copyOf(good, good.length - 1),
                Arrays.copyOf(good, 10), null}) {
            assertFalse(DefaultAudioProcessor.parse(bad).valid);
            // process gives null for every frame that parse rejects.
            assertNull(new DefaultAudioProcessor().process(bad));
        }
    }

    @Test
    public void anAudioFrameGivesItsPayload() {
        byte[] audio = {1, 2, 3, 4, 5, 6};
        // A 17-byte header, 6 payload bytes and 1 checksum byte make 24 bytes.
        byte[] frame = new byte[17 + audio.length + 1];
        // Index 3 holds the whole frame length, here 24.
        System.arraycopy(new byte[]{(byte) 0xff, 0x5a, 0, (byte) frame.length}, 0, frame, 0, 4);
        // The header checksum covers the first 8 bytes, as in ByteUtilsTest.
        frame[8] = ByteUtils.checksum(frame, 8);
        // The parser checks these two mark bytes; the 'X' copy above fails on them.
        frame[11] = 'S';
        frame[12] = 'S';
        frame[14] = (byte) (audio.length + 6);
        frame[16] = (byte) MessageType.AUDIO_STREAM.getCode();
        System.arraycopy(audio, 0, frame, 17, audio.length);
        // The trailing checksum covers the bytes from index 9 up to the checksum byte itself.
        frame[frame.length - 1] = ByteUtils.checksumRange(frame, 9, frame.length - 1);
        assertArrayEquals(audio, new DefaultAudioProcessor().process(frame));
    }
}
