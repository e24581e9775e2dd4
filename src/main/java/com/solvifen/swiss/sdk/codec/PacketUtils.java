/*
 * Packs small protocol values into integers and passes the connection key through Android Intents.
 * The connect broadcast is limited to the app's own package.
 */
package com.solvifen.swiss.sdk.codec;

import android.content.Intent;

import com.solvifen.swiss.sdk.SDKHelper;
import com.solvifen.swiss.sdk.protocol.PacketByte;

public class PacketUtils {

    /**
     * 将两个字节合并为一个Int
     */
    public static int packTwo(PacketByte p0, PacketByte p1) {
        // p0 is the low byte, so p0 = 0x34 and p1 = 0x12 give 0x1234.
        return ((p1.getValue() & 0xFF) << 8) | (p0.getValue() & 0xFF);
    }

    /**
     * 封装四个字节为一个Int
     */
    public static int packFour(PacketByte p0, PacketByte p1, PacketByte p2, PacketByte p3) {
        // Each value sits two bits above the previous one, with p0 lowest; values 1, 2, 3 and 0
        // for p0..p3 give 1 | 8 | 48 = 57.
        return (p3.getValue() << 6 & 0xFF) | ((p2.getValue() << 4) & 0xFF) | ((p1.getValue() << 2) & 0xFF) | (p0.getValue() & 0xFF);
    }

    /**
     * 从Intent中读取key
     */
    public static String getIntentKey(Intent intent) {
        if (intent == null) {
            return "";
        }
        return intent.getStringExtra("swiss_intent_key");
    }

    /**
     * 发送连接广播
     */
    public static void sendConnectBroadcast() {
        Intent intent = new Intent("action_swiss_other_app_connect");
        intent.putExtra("swiss_intent_key", SDKHelper.getIntentKey());
        // setPackage keeps the broadcast inside this app's own package.
        intent.setPackage(SDKHelper.getContext().getPackageName());
        SDKHelper.getContext().sendBroadcast(intent);
    }
}
