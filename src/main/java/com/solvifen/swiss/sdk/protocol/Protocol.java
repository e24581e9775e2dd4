/*
 * Collects the protocol's wire codes as enums, each constant carrying a fixed int given to its
 * constructor. Encoding goes through getCode where it exists. Decoding goes through a static
 * fromCode switch that repeats every constant's value, so a new constant needs both its
 * constructor argument and a switch case. Lookups differ on unknown input: ButtonEvent and
 * DeviceModel fall back to their first constant and never return null, while MessageType,
 * MicGainParam and EqParam return null. OtaType, CodecPlugin and the remaining settings enums have
 * no fromCode and only encode.
 */
package com.solvifen.swiss.sdk.protocol;

/**
 * SDK 指令配置
 */
public class Protocol {

    /**
     * Button event codes
     */
    public enum ButtonEvent {
        /**
         * Codes run without gaps from 0x00 to 0x0E, one per constant in declaration order.
         */
        POWER_BUTTON(0x00),
        RECORD_BUTTON(0x01),
        PLAY_PAUSE_BUTTON(0x02),
        VOLUME_UP_BUTTON(0x03),
        VOLUME_DOWN_BUTTON(0x04),
        FORWARD_BUTTON(0x05),
        BACKWARD_BUTTON(0x06),
        JACK_3PIN_INSERT(0x07),
        JACK_CTIA_INSERT(0x08),
        JACK_OMTP_INSERT(0x09),
        JACK_UNPLUGGED(0x0A),
        EXT_KMIKE_PLUGGED(0x0B),
        EXT_KMIKE_UNPLUGGED(0x0C),
        BUTTON_PRESSED(0x0D),
        BUTTON_RELEASE(0x0E),
        ;

        /**
         * The initializer 0 is always overwritten by the constructor; ButtonEvent has no getter,
         * so this enum is only decoded, through fromCode.
         */
        private int code = 0;

        ButtonEvent(int code) {
            this.code = code;
        }

        /**
         * Decodes by an explicit switch rather than by ordinal, e.g. 0x0A returns JACK_UNPLUGGED.
         */
        public static ButtonEvent fromCode(int code) {
            switch (code) {
                case 0x00:
                    return POWER_BUTTON;
                case 0x01:
                    return RECORD_BUTTON;
                case 0x02:
                    return PLAY_PAUSE_BUTTON;
                case 0x03:
                    return VOLUME_UP_BUTTON;
                case 0x04:
                    return VOLUME_DOWN_BUTTON;
                case 0x05:
                    return FORWARD_BUTTON;
                case 0x06:
                    return BACKWARD_BUTTON;
                case 0x07:
                    return JACK_3PIN_INSERT;
                case 0x08:
                    return JACK_CTIA_INSERT;
                case 0x09:
                    return JACK_OMTP_INSERT;
                case 0x0A:
                    return JACK_UNPLUGGED;
                case 0x0B:
                    return EXT_KMIKE_PLUGGED;
                case 0x0C:
                    return EXT_KMIKE_UNPLUGGED;
                case 0x0D:
                    return BUTTON_PRESSED;
                case 0x0E:
                    return BUTTON_RELEASE;
            }

            // Any code outside 0x00–0x0E, such as 0x0F or -1, lands here, so an unknown event
            // decodes as POWER_BUTTON and the result is never null.
            return POWER_BUTTON;
        }
    }


    /**
     * Device Model Enum defination
     */
    public enum DeviceModel {
        /**
         * Codes are sparse (0, 1, 16, 32, 48–51, 64), so ordinal and code differ from S_MIC
         * onward; e.g. K_SOLO has ordinal 5 but code 49.
         */
        ALAYA_SILVER(0),
        ALAYA_PRO(1),
        S_MIC(16),
        K_MIC(32),
        K_HEADSET(48),
        K_SOLO(49),
        MI_SOLO(50),
        XIAO_MAN(51),
        M_MIKE(64),
        ;

        private int code = 0;

        DeviceModel(int code) {
            this.code = code;
        }

        public static DeviceModel fromCode(int code) {
            switch (code) {
                case 0:
                    return ALAYA_SILVER;
                case 1:
                    return ALAYA_PRO;
                case 16:
                    return S_MIC;
                case 32:
                    return K_MIC;
                case 48:
                    return K_HEADSET;
                case 49:
                    return K_SOLO;
                case 50:
                    return MI_SOLO;
                case 51:
                    return XIAO_MAN;
                case 64:
                    return M_MIKE;
            }
            // Unlisted codes such as 2 or 65 decode as ALAYA_SILVER, so this method never returns
            // null.
            return ALAYA_SILVER;
        }
    }


    /**
     * Message Type Definition
     */
    public enum MessageType {
        /**
         * Codes run 0x00–0x18 with 0x13 absent, then 0x20–0x21.
         */
        DFU_BEGIN(0x00),
        DFU_DATA(0x01),
        DFU_END(0x02),
        AUDIO_BEGIN(0x03),
        AUDIO_STREAM(0x04),
        /**
         * 0x0104 is the only code wider than one byte; its low byte 0x04 equals AUDIO_STREAM's
         * code, so a value truncated to a byte before fromCode decodes as AUDIO_STREAM.
         */
        AUDIO_STREAM_VER(0x0104),
        AUDIO_END(0x05),
        CUR_VERSION(0x06),
        MEDIA_INFO(0x07),
        BUTTON_PRESSED(0x08),
        STATUS_INFO(0x09),
        STATUS_ERROR(0x0A),
        EXTEND_STATUS(0x0B),
        MIC_PARAM(0x0C),
        SPK_PARAM(0x0D),
        MONITOR(0x0E),
        AGC_PARAM(0x0F),
        ANS_PARAM(0x10),
        EFFECT_PARAM(0x11),
        EXTEND_PARAMTERS(0x12),
        NTP_SYNC(0x14),
        NTP_DELAY_REQ(0x15),
        NTP_DELAY_RESP(0x16),
        NTP_DELAY_RESP_FINAL(0x17),
        PANIC_REPORT(0x18),
        SN_AUTH_CHALLENGE(0x20),
        SN_AUTH_RESPONSE(0x21),
        ;

        private int code = 0;

        MessageType(int code) {
            this.code = code;
        }

        /**
         * An unknown code such as 0x13 or 0x19 returns null, so callers must check before
         * switching on or dereferencing the result, since a switch on a null enum throws
         * NullPointerException.
         */
        public static MessageType fromCode(int code) {
            switch (code) {
                case 0x00:
                    return DFU_BEGIN;
                case 0x01:
                    return DFU_DATA;
                case 0x02:
                    return DFU_END;
                case 0x03:
                    return AUDIO_BEGIN;
                case 0x04:
                    return AUDIO_STREAM;
                case 0x0104:
                    return AUDIO_STREAM_VER;
                case 0x05:
                    return AUDIO_END;
                case 0x06:
                    return CUR_VERSION;
                case 0x07:
                    return MEDIA_INFO;
                case 0x08:
                    return BUTTON_PRESSED;
                case 0x09:
                    return STATUS_INFO;
                case 0x0A:
                    return STATUS_ERROR;
                case 0x0B:
                    return EXTEND_STATUS;
                case 0x0C:
                    return MIC_PARAM;
                case 0x0D:
                    return SPK_PARAM;
                case 0x0E:
                    return MONITOR;
                case 0x0F:
                    return AGC_PARAM;
                case 0x10:
                    return ANS_PARAM;
                case 0x11:
                    return EFFECT_PARAM;
                case 0x12:
                    return EXTEND_PARAMTERS;
                case 0x14:
                    return NTP_SYNC;
                case 0x15:
                    return NTP_DELAY_REQ;
                case 0x16:
                    return NTP_DELAY_RESP;
                case 0x17:
                    return NTP_DELAY_RESP_FINAL;
                case 0x18:
                    return PANIC_REPORT;
                case 0x20:
                    return SN_AUTH_CHALLENGE;
                case 0x21:
                    return SN_AUTH_RESPONSE;
            }
            return null;
        }

        /**
         * Returns the explicit wire value, e.g. 0x0104 for AUDIO_STREAM_VER, not the ordinal.
         */
        public int getCode() {
            return code;
        }
    }


    /**
     * OTA Type Definition
     */
    public enum OtaType {
        /**
         * Encode-only: there is no fromCode, so an int cannot be turned back into an OtaType here.
         */
        BLUETOOTH_OTA(0),
        CS_DSP_OTA(1);

        private int code = 0;

        OtaType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }


    /**
     * codec plug in
     */
    public enum CodecPlugin {
        /**
         * Codes 0–5 equal the declaration ordinals, but getCode returns the explicit value, so
         * reordering constants keeps the codes stable.
         */
        CODEC_PLUGIN_CELT(0),
        CODEC_PLUGIN_CO_SBC(1),
        CODEC_PLUGIN_CO_CELT(2),
        CODEC_PLUGIN_SBC(3),
        CODEC_PLUGIN_CO_QCELT(4),
        CODEC_PLUGIN_CO_KQCELT(5);

        private int code = 0;

        CodecPlugin(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }


    /**
     * MicGainParam
     */
    public enum MicGainParam {
        /**
         * Codes 0–2 follow the same left, right, both numbering as EqParam's volume codes and
         * MonitorChannel.
         */
        MIC_LEFT_CHANNEL_G(0),
        MIC_RIGHT_CHANNEL_G(1),
        MIC_BOTH_CHANNEL_G(2),
        /**
         * EqParam also has a SYS_PRESET_EQ with code 3, but the two are distinct enum types and
         * not interchangeable.
         */
        SYS_PRESET_EQ(3),
        /**
         * Code 49 leaves a gap after 3, so fromCode returns null for 4 through 48.
         */
        MIC_SPK_ACTIVEBITMAP(49);

        private int code = 0;

        MicGainParam(int code) {
            this.code = code;
        }

        public static MicGainParam fromCode(int code) {
            switch (code) {
                case 0:
                    return MIC_LEFT_CHANNEL_G;
                case 1:
                    return MIC_RIGHT_CHANNEL_G;
                case 2:
                    return MIC_BOTH_CHANNEL_G;
                case 3:
                    return SYS_PRESET_EQ;
                case 49:
                    return MIC_SPK_ACTIVEBITMAP;
            }
            return null;
        }

        public int getCode() {
            return code;
        }
    }


    /**
     * EqParam
     */
    public enum EqParam {
        SPK_VOLUME_LEFT_CHANNEL(0),
        SPK_VOLUME_RIGHT_CHANNEL(1),
        SPK_VOLUME_BOTH_CHANNEL(2),
        SYS_PRESET_EQ(3),
        USER_DEFINE_MASTER_G(4),
        /**
         * Each user band n from 1 to 5 takes three consecutive codes: the F code 3n+2, the G code
         * 3n+3 and the Q code 3n+4; e.g. band 3 uses 11, 12 and 13.
         */
        USER_DEF_F_BAND1(5),
        USER_DEF_G_BAND1(6),
        USER_DEF_Q_BAND1(7),
        USER_DEF_F_BAND2(8),
        USER_DEF_G_BAND2(9),
        USER_DEF_Q_BAND2(10),
        USER_DEF_F_BAND3(11),
        USER_DEF_G_BAND3(12),
        USER_DEF_Q_BAND3(13),
        USER_DEF_F_BAND4(14),
        USER_DEF_G_BAND4(15),
        USER_DEF_Q_BAND4(16),
        USER_DEF_F_BAND5(17),
        USER_DEF_G_BAND5(18),
        USER_DEF_Q_BAND5(19),
        ;

        private int code = 0;

        EqParam(int code) {
            this.code = code;
        }

        /**
         * Covers the contiguous range 0–19; anything else, including 20 or a negative value,
         * returns null.
         */
        public static EqParam fromCode(int code) {
            switch (code) {
                case 0:
                    return SPK_VOLUME_LEFT_CHANNEL;
                case 1:
                    return SPK_VOLUME_RIGHT_CHANNEL;
                case 2:
                    return SPK_VOLUME_BOTH_CHANNEL;
                case 3:
                    return SYS_PRESET_EQ;
                case 4:
                    return USER_DEFINE_MASTER_G;
                case 5:
                    return USER_DEF_F_BAND1;
                case 6:
                    return USER_DEF_G_BAND1;
                case 7:
                    return USER_DEF_Q_BAND1;
                case 8:
                    return USER_DEF_F_BAND2;
                case 9:
                    return USER_DEF_G_BAND2;
                case 10:
                    return USER_DEF_Q_BAND2;
                case 11:
                    return USER_DEF_F_BAND3;
                case 12:
                    return USER_DEF_G_BAND3;
                case 13:
                    return USER_DEF_Q_BAND3;
                case 14:
                    return USER_DEF_F_BAND4;
                case 15:
                    return USER_DEF_G_BAND4;
                case 16:
                    return USER_DEF_Q_BAND4;
                case 17:
                    return USER_DEF_F_BAND5;
                case 18:
                    return USER_DEF_G_BAND5;
                case 19:
                    return USER_DEF_Q_BAND5;
            }
            return null;
        }

        public int getCode() {
            return code;
        }
    }


    /**
     * MonitorChannel
     */
    public enum MonitorChannel {
        /**
         * Encode-only selector with codes 0–2, numbered like the channel codes in MicGainParam and
         * EqParam.
         */
        MONITOR_LEFT_CHANNEL(0),
        MONITOR_RIGHT_CHANNEL(1),
        MONITOR_BOTH_CHANNEL(2);

        private int code = 0;

        MonitorChannel(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }


    /**
     * AgcSetting
     */
    public enum AgcSetting {
        /**
         * Selectors 0–2, available only through getCode.
         */
        AGC_ON_OFF(0),
        ATTACK(1),
        DECAY(2);

        private int code = 0;

        AgcSetting(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }


    /**
     * AnsSetting
     */
    public enum AnsSetting {
        /**
         * The only constant, so getCode always returns 0 for this enum.
         */
        ANS_ON_OFF(0);

        private int code = 0;

        AnsSetting(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }


    /**
     * dsp param
     */
    public enum DspParam {
        /**
         * Codes 0–6 equal the ordinals; with no fromCode these values are only encoded by this
         * enum.
         */
        REVB_TYPE(0),
        REVB_RATIO(1),
        MUSIC_MIXER(2),
        MUSIC_BACKOFF(3),
        MUSIC_DEVOCAL(4),
        DSP_SIGFLOW_BITMAP(5),
        SOUND_EFFECT(6);

        private int code = 0;

        DspParam(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }


    /**
     * device feature
     */
    public enum DeviceFeature {
        /**
         * Feature selectors 0–3, encode-only.
         */
        LED_PATTERN(0),
        SPORTS_SAFE(1),
        APP_LAUNCH_PROMOTE(2),
        LOW_CUT(3);

        private int code = 0;

        DeviceFeature(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }


    /**
     * led effect index
     */
    public enum LedEffect {
        /**
         * Code 0 belongs to INVALID, so a 0 from getCode denotes this constant rather than an
         * unset field.
         */
        INVALID(0),
        CLOSE(1),
        TWINKLE(2),
        BREATHING(3);

        private int code = 0;

        LedEffect(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

}
