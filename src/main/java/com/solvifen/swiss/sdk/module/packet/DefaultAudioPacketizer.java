package com.solvifen.swiss.sdk.module.packet;

import com.solvifen.swiss.provide.enums.LightState;
import com.solvifen.swiss.provide.enums.State;
import com.solvifen.swiss.sdk.module.data.PacketData;
import com.solvifen.swiss.sdk.protocol.Protocol.AgcSetting;
import com.solvifen.swiss.sdk.protocol.Protocol.AnsSetting;
import com.solvifen.swiss.sdk.protocol.Protocol.DeviceFeature;
import com.solvifen.swiss.sdk.protocol.Protocol.DspParam;
import com.solvifen.swiss.sdk.protocol.Protocol.EqParam;
import com.solvifen.swiss.sdk.protocol.Protocol.LedEffect;
import com.solvifen.swiss.sdk.protocol.Protocol.MessageType;
import com.solvifen.swiss.sdk.protocol.Protocol.MicGainParam;
import com.solvifen.swiss.sdk.protocol.Protocol.MonitorChannel;
import com.solvifen.swiss.sdk.packet.PacketEncoder;
import com.solvifen.swiss.sdk.packet.PacketFactory;

/**
 * Maps each parameter key the SDK sends to a message type and parameter id, and encodes it with
 * the encoder {@link PacketFactory} gives for that type. The keys:
 * <pre>
 *  0 DFU_BEGIN image size       1 DFU_DATA image bytes          2 DFU_END image checksum
 *  3 AUDIO_BEGIN codec value    4 AUDIO_END codec value
 *  5 EFFECT_PARAM REVB_TYPE (mic effect)      16 EFFECT_PARAM REVB_RATIO (reverb)
 * 17 EFFECT_PARAM MUSIC_MIXER   26 EFFECT_PARAM SOUND_EFFECT    100 EFFECT_PARAM MUSIC_DEVOCAL
 * 101 EFFECT_PARAM DSP_SIGFLOW_BITMAP (record mode)
 *  8 MIC_PARAM MIC_BOTH_CHANNEL_G   50 MIC_PARAM SYS_PRESET_EQ   99 MIC_PARAM MIC_SPK_ACTIVEBITMAP
 * 11 MONITOR MONITOR_BOTH_CHANNEL   51 SPK_PARAM SYS_PRESET_EQ
 * 14 AGC_PARAM AGC_ON_OFF       15 ANS_PARAM ANS_ON_OFF
 * 22 NTP_SYNC   24 NTP_DELAY_RESP   25 NTP_DELAY_RESP_FINAL (ms since PacketFactory.timeBase)
 * LightState keys (200 + LedEffect code) EXTEND_PARAMTERS LED_PATTERN, value = that LedEffect
 *     code when the value is State.OPEN, else LedEffect.CLOSE
 * </pre>
 */
public class DefaultAudioPacketizer implements AudioPacketizer {

    @Override
    public <T> byte[] buildPacket(int key, T value) {
        int[] target = target(key);
        if (target == null) {
            return null;
        }
        PacketEncoder encoder = PacketFactory.getInstance().createPacket(target[0]);
        if (encoder == null) {
            return null;
        }
        byte[] data = value instanceof byte[] ? (byte[]) value : null;
        int number = value instanceof Number ? ((Number) value).intValue() : 0;
        if (target[0] == MessageType.EXTEND_PARAMTERS.getCode()) {
            number = number == State.OPEN.getValue() ? key - 200 : LedEffect.CLOSE.getCode();
        }
        if (data == null && !(value instanceof Number)) {
            return null;
        }
        return encoder.encode(new PacketData(target[0], target[1], number, data));
    }

    /**
     * @return {message type code, parameter id} of a key, or null for an unknown key
     */
    static int[] target(int key) {
        switch (key) {
            case 0:
                return of(MessageType.DFU_BEGIN, 0);
            case 1:
                return of(MessageType.DFU_DATA, 0);
            case 2:
                return of(MessageType.DFU_END, 0);
            case 3:
                return of(MessageType.AUDIO_BEGIN, 0);
            case 4:
                return of(MessageType.AUDIO_END, 0);
            case 5:
                return of(MessageType.EFFECT_PARAM, DspParam.REVB_TYPE.getCode());
            case 8:
                return of(MessageType.MIC_PARAM, MicGainParam.MIC_BOTH_CHANNEL_G.getCode());
            case 11:
                return of(MessageType.MONITOR, MonitorChannel.MONITOR_BOTH_CHANNEL.getCode());
            case 14:
                return of(MessageType.AGC_PARAM, AgcSetting.AGC_ON_OFF.getCode());
            case 15:
                return of(MessageType.ANS_PARAM, AnsSetting.ANS_ON_OFF.getCode());
            case 16:
                return of(MessageType.EFFECT_PARAM, DspParam.REVB_RATIO.getCode());
            case 17:
                return of(MessageType.EFFECT_PARAM, DspParam.MUSIC_MIXER.getCode());
            case 22:
                return of(MessageType.NTP_SYNC, 0);
            case 24:
                return of(MessageType.NTP_DELAY_RESP, 0);
            case 25:
                return of(MessageType.NTP_DELAY_RESP_FINAL, 0);
            case 26:
                return of(MessageType.EFFECT_PARAM, DspParam.SOUND_EFFECT.getCode());
            case 50:
                return of(MessageType.MIC_PARAM, MicGainParam.SYS_PRESET_EQ.getCode());
            case 51:
                return of(MessageType.SPK_PARAM, EqParam.SYS_PRESET_EQ.getCode());
            case 99:
                return of(MessageType.MIC_PARAM, MicGainParam.MIC_SPK_ACTIVEBITMAP.getCode());
            case 100:
                return of(MessageType.EFFECT_PARAM, DspParam.MUSIC_DEVOCAL.getCode());
            case 101:
                return of(MessageType.EFFECT_PARAM, DspParam.DSP_SIGFLOW_BITMAP.getCode());
            default:
                for (LightState light : LightState.values()) {
                    if (light.getValue() == key) {
                        return of(MessageType.EXTEND_PARAMTERS, DeviceFeature.LED_PATTERN.getCode());
                    }
                }
                return null;
        }
    }

    private static int[] of(MessageType type, int param) {
        return new int[]{type.getCode(), param};
    }
}
