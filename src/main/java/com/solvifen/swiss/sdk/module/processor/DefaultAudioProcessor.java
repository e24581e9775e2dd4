package com.solvifen.swiss.sdk.module.processor;

import com.solvifen.swiss.sdk.codec.ByteUtils;
import com.solvifen.swiss.sdk.protocol.Protocol.MessageType;
import com.solvifen.swiss.sdk.protocol2.FrameInfo;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;
import com.solvifen.swiss.sdk.protocol2.ProtocolManager;

/**
 * Reads one frame from the headset into a {@link FrameInfo} and hands it to the handler
 * {@link ProtocolManager#createHandler} gives for its type. The frame layout, the same both ways:
 * <pre>
 * [0..1]   FF 5A
 * [2..3]   size of the whole frame            -> frame.size
 * [4..7]   flags, sequence, device type, kind
 * [8]      checksum of [0..7] (all nine bytes sum to 0)
 * [9..10]  zero, [11..12] 'S' 'S'
 * [13..14] payload size + 6                   -> frame.length
 * [15..16] MessageType code                   -> frame.type
 * [17..]   payload: entries of {size(2), parameter id(2), value}, the first id [19..20] -> frame.param
 *          (DFU_DATA: a 4-byte position; audio: the audio, AUDIO_STREAM_VER after a 4-byte time)
 * [last]   checksum of [9..last-1]
 * </pre>
 * A frame whose sizes, marks or checksums do not hold, or whose type is unknown, is dropped.
 * Numbers are big-endian.
 */
public class DefaultAudioProcessor implements AudioProcessor {
    static final int HEADER = 17;

    @Override
    public byte[] process(byte[] rawPacket) {
        FrameInfo frame = parse(rawPacket);
        if (!frame.valid) {
            return null;
        }
        PacketHandler handler = ProtocolManager.getInstance().createHandler(frame.type);
        return handler == null ? null : handler.handle(rawPacket, frame);
    }

    static FrameInfo parse(byte[] data) {
        FrameInfo frame = new FrameInfo();
        if (data == null || data.length < HEADER + 1
                || (data[0] & 0xff) != 0xff || (data[1] & 0xff) != 0x5a
                || data[11] != 'S' || data[12] != 'S') {
            return frame;
        }
        frame.size = ByteUtils.readInt(data, 2, 3);
        frame.length = ByteUtils.readInt(data, 13, 14);
        frame.type = MessageType.fromCode(ByteUtils.readInt(data, 15, 16));
        if (data.length > 20) {
            frame.param = ByteUtils.readInt(data, 19, 20);
        }
        frame.valid = frame.type != null
                && frame.size == data.length
                && frame.length == data.length - HEADER - 1 + 6
                && ByteUtils.verifyChecksum(data, 0, 8, data[8])
                && ByteUtils.verifyChecksum(data, 9, data.length - 1, data[data.length - 1]);
        return frame;
    }
}
