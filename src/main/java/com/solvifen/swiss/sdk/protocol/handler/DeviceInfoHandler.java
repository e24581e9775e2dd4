/*
 * Fills a shared DeviceInfo from a device-information frame and then posts message 30000. Seven
 * 2-byte big-endian fields are read every 6 bytes, starting at offset 21. The first is a model
 * code resolved by ProductNames, and the rest are formatted as version strings.
 */
package com.solvifen.swiss.sdk.protocol.handler;

import android.os.Handler;

import com.solvifen.swiss.provide.domain.DeviceInfo;
import com.solvifen.swiss.sdk.codec.ByteUtils;
import com.solvifen.swiss.sdk.product.ProductNames;
import com.solvifen.swiss.sdk.protocol2.FrameInfo;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;

/**
 * 设备信息解析包
 */

public class DeviceInfoHandler implements PacketHandler {

    private DeviceInfo deviceInfo;
    private Handler handler;


    public DeviceInfoHandler(DeviceInfo deviceInfo, Handler handler) {
        this.deviceInfo = deviceInfo;
        this.handler = handler;
    }

    @Override
    public byte[] handle(byte[] data, FrameInfo frame) {
        // Only frames whose total size is 0x3c (60) are parsed; other sizes, or a null DeviceInfo,
        // are ignored and no message is posted.
        if (deviceInfo != null && 0x3c == frame.size) {
            int val = ByteUtils.readInt(data, 21, 22);
            deviceInfo.setDeviceName(ProductNames.getModelName(val));
            val = ByteUtils.readInt(data, 27, 28);
            // The mask and cast keep 16 bits for formatVersion, so bytes 0x12 and 0x03 give
            // "1.2.3".
            deviceInfo.setProtocolVersion(ByteUtils.formatVersion((short)(val & 0xffff)));
            val = ByteUtils.readInt(data, 33, 34);
            deviceInfo.setFirmwareVersion(ByteUtils.formatVersion((short)(val & 0xffff)));
            val = ByteUtils.readInt(data, 39, 40);
            deviceInfo.setHardwareVersion(ByteUtils.formatVersion((short)(val & 0xffff)));
            val = ByteUtils.readInt(data, 45, 46);
            deviceInfo.setCodecVersion(ByteUtils.formatVersion((short)(val & 0xffff)));
            val = ByteUtils.readInt(data, 51, 52);
            deviceInfo.setManufacture(ByteUtils.formatVersion((short)(val & 0xffff)));
            val = ByteUtils.readInt(data, 57, 58);
            deviceInfo.setLicensedFor(ByteUtils.formatVersion((short)(val & 0xffff)));
            handler.sendEmptyMessage(30000);
        }

        return null;
    }
}
