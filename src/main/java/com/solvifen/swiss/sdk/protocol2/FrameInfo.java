/*
 * Mutable holder for one parsed frame's validity, total size, message type, data length and
 * parameter code; -1 and null mean unset.
 */
package com.solvifen.swiss.sdk.protocol2;

import com.solvifen.swiss.sdk.protocol.Protocol.MessageType;

/**
 * 数据帧
 */

public class FrameInfo {


    /**
     * 数据是否有效
     */
    public boolean valid = false;

    // 帧总长度
    public int size = -1;

    // 业务信息
    public MessageType type = null;

    // 数据长度
    public int length = -1;

    public int param = -1;


}
