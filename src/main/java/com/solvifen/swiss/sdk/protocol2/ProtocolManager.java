/*
 * Process-wide singleton that builds the PacketHandler for a message type and wires in the
 * DeviceInfo, TimeListener, Handler and DataListener it holds. setup and setDataListener store
 * these collaborators. createHandler passes their current values into a new handler on every call,
 * so they must be set beforehand; a handler created earlier keeps the values it was given. The
 * class also holds the static batteryLevel, which StatusInfoHandler reads and writes across its
 * instances.
 */
package com.solvifen.swiss.sdk.protocol2;

import android.os.Handler;

import com.solvifen.swiss.provide.domain.DeviceInfo;
import com.solvifen.swiss.sdk.core.listener.TimeListener;
import com.solvifen.swiss.sdk.protocol.Protocol.MessageType;
import com.solvifen.swiss.sdk.module.dfu.DataListener;
import com.solvifen.swiss.sdk.protocol.handler.AudioStreamHandler;
import com.solvifen.swiss.sdk.protocol.handler.ButtonHandler;
import com.solvifen.swiss.sdk.protocol.handler.DataHandler;
import com.solvifen.swiss.sdk.protocol.handler.DeviceInfoHandler;
import com.solvifen.swiss.sdk.protocol.handler.EffectParamHandler;
import com.solvifen.swiss.sdk.protocol.handler.MicParamHandler;
import com.solvifen.swiss.sdk.protocol.handler.NtpDelayHandler;
import com.solvifen.swiss.sdk.protocol.handler.SnAuthHandler;
import com.solvifen.swiss.sdk.protocol.handler.SpkParamHandler;
import com.solvifen.swiss.sdk.protocol.handler.StatusInfoHandler;

public class ProtocolManager {

    /**
     * Starts at 0, so the first non-zero level that StatusInfoHandler computes always counts as a
     * change and is posted.
     */
    public static int batteryLevel = 0;


    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static ProtocolManager instance = new ProtocolManager();

    private DeviceInfo deviceInfo;

    private TimeListener timeListener;

    private Handler handler;

    private DataListener dataListener;

    private ProtocolManager() {

    }

    public static ProtocolManager getInstance() {
        return instance;
    }

    /**
     * 创建解析数据的handler
     */
    public PacketHandler createHandler(MessageType type) {
        PacketHandler packetHandler = null;
        switch (type) {
            // 音频数据
            case AUDIO_STREAM:
            // Both stream types share one handler class, which tells them apart by frame.type.
            case AUDIO_STREAM_VER:
                packetHandler = new AudioStreamHandler(timeListener);
                break;
            // 设备信息
            case CUR_VERSION:
                packetHandler = new DeviceInfoHandler(deviceInfo, handler);
                break;
            // 电池电量
            case STATUS_INFO:
                packetHandler = new StatusInfoHandler(handler);
                break;
            // 按钮事件
            case BUTTON_PRESSED:
                packetHandler = new ButtonHandler(handler);
                break;
            // 音效均衡
            case EFFECT_PARAM:
                packetHandler = new EffectParamHandler(handler);
                break;
            // 序列号和授权码
            case SN_AUTH_CHALLENGE:
            // Challenge and response frames are parsed the same way.
            case SN_AUTH_RESPONSE:
                packetHandler = new SnAuthHandler(handler);
                break;
            // 接收插件的NTP时钟同步
            case NTP_DELAY_REQ:
                packetHandler = new NtpDelayHandler(handler);
                break;
            // 麦克风EQ参数
            case MIC_PARAM:
                packetHandler = new MicParamHandler(handler);
                break;
            // 扬声器EQ参数
            case SPK_PARAM:
                packetHandler = new SpkParamHandler(handler);
                break;
            // 升级版本数据包
            case DFU_DATA:
                // Receives dataListener, so setDataListener must be called before a DFU_DATA
                // handler is created.
                packetHandler = new DataHandler(dataListener);
                break;
        }

        // Null for any type without a case above.
        return packetHandler;
    }


    /**
     * 初始化
     */
    public void setup(DeviceInfo deviceInfo, TimeListener timeListener, Handler handler) {
        // Leaves dataListener alone; only setDataListener sets it.
        this.deviceInfo = deviceInfo;
        this.timeListener = timeListener;
        this.handler = handler;
    }

    /**
     * 设置升级版本监听
     */
    public void setDataListener(DataListener listener){
        this.dataListener = listener;
    }
}
