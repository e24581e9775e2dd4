/*
 * Unit tests for the ByteUtils checksum and version formatting, PacketUtils.packTwo and the lookup
 * of Protocol.MessageType by code.
 */
package com.solvifen.swiss.sdk.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvifen.swiss.sdk.protocol.Protocol;

import org.junit.Test;

import java.util.Arrays;

public class ByteUtilsTest {

    @Test
    public void checksumMakesTheRangeSumToZero() {
        byte[] frame = {(byte) 0xFF, 0x5A, 0x12, 0x00, 0x40, 0x07, 0x01, 0x00, 0};
        // The checksum of the first 8 bytes goes into index 8, and verifyChecksum recomputes it
        // over the same range and compares.
        frame[8] = ByteUtils.checksum(frame, 8);
        assertTrue(ByteUtils.verifyChecksum(frame, 0, 8, frame[8]));
        // A 6-byte copy is shorter than the 8-byte range, and null has no bytes at all, so both
        // give false instead of an out-of-range read.
        assertFalse(ByteUtils.verifyChecksum(Arrays.copyOf(frame, 6), 0, 8, frame[8]));
        assertFalse(ByteUtils.verifyChecksum(null, 0, 8, (byte) 0));
        // Changing one byte inside the range breaks the match.
        frame[5]++;
        assertFalse(ByteUtils.verifyChecksum(frame, 0, 8, frame[8]));
    }

    @Test
    public void packTwoJoinsTheHighAndTheLowByte() {
        // The second supplier gives the high byte: (0x12 << 8) | 0x34 = 0x1234.
        assertEquals(0x1234, PacketUtils.packTwo(() -> 0x34, () -> 0x12));
    }

    @Test
    public void formatVersionSplitsMajorMinorPatch() {
        // The high nibble is major, the next nibble is minor and the low byte is patch, so 0x1210
        // gives 1, 2 and 0x10 = 16.
        assertEquals("0.4.9", ByteUtils.formatVersion((short) 0x0409));
        assertEquals("1.2.16", ByteUtils.formatVersion((short) 0x1210));
    }

    @Test
    public void messageTypesRoundTripThroughTheirCodes() {
        // Every value must map back to itself, so no two types share a code.
        for (Protocol.MessageType type : Protocol.MessageType.values()) {
            assertEquals(type, Protocol.MessageType.fromCode(type.getCode()));
        }
    }
}
