/*
 * Reads a 4-byte big-endian position from bytes 17..20 of an upgrade data frame and passes it to
 * the DataListener; no payload is returned.
 */
package com.solvifen.swiss.sdk.protocol.handler;

import com.solvifen.swiss.sdk.codec.ByteUtils;
import com.solvifen.swiss.sdk.module.dfu.DataListener;
import com.solvifen.swiss.sdk.protocol2.FrameInfo;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;

/**
 * 升级数据包
 */

public class DataHandler implements PacketHandler {


    private DataListener listener;

    public DataHandler(DataListener listener) {
        this.listener = listener;
    }

    @Override
    public byte[] handle(byte[] data, FrameInfo frame) {

        // Data shorter than 21 bytes gives position 0, through readLong's bounds rule.
        int position = ByteUtils.readInt(data, 17, 20);
        if (listener != null) {
            listener.onDataReceived(position);
        }
        return null;
    }
}
