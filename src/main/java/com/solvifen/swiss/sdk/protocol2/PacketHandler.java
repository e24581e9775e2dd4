package com.solvifen.swiss.sdk.protocol2;

/**
 * 数据包解析接口
 */

public interface PacketHandler {

    // 解析数据
    byte[] handle(byte[] data, FrameInfo frame);
}
