/*
 * Holds SDK-wide settings as static fields: fixed MAC prefix strings and the serial UUID, plus
 * non-final audio, codec, version and server defaults.
 */
package com.solvifen.swiss.sdk.product;

import com.solvifen.swiss.jni.CodecType;
import java.util.UUID;

public class SdkConfig {

    public static final String[] MAC_PREFIXES = {
            "12:FC:08:0",
            "28:36:38:3",
    };

    public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static int SAMPLE_RATE = 44100;

    public static int CHANNELS = 2;

    public static int BUFFER_SIZE = 512;

    public static CodecType.Codec CODEC = CodecType.Codec.SBC;

    public static String VERSION = "1.0.0";

    public static String SERVER_URL = "https://dev.vendor.example:8443";
    /**
     * Built once at class load from SERVER_URL, so reassigning SERVER_URL later leaves STATS_URL
     * unchanged.
     */
    public static String STATS_URL  = SERVER_URL + "/sdk/statis";
}
