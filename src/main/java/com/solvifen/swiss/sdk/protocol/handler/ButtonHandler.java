/*
 * Turns a button or jack event code in frame.param into a message on the Android Handler and
 * returns no payload. Each event maps to a message code, and paired states carry a boolean in obj.
 * Events without a case post nothing.
 */
package com.solvifen.swiss.sdk.protocol.handler;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.sdk.protocol.Protocol.ButtonEvent;
import com.solvifen.swiss.sdk.protocol2.FrameInfo;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;

/**
 * 操作按钮
 */
public class ButtonHandler implements PacketHandler {

    private Handler handler;

    public ButtonHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public byte[] handle(byte[] data, FrameInfo frame) {
        ButtonEvent event = ButtonEvent.fromCode(frame.param);
        // Created before the switch and shared by every branch; only one branch runs, so it is
        // sent at most once.
        Message msg = new Message();
        switch (event) {
            case POWER_BUTTON:
                // Posted as an empty message, without using the prepared msg.
                handler.sendEmptyMessage(30002);
                break;
            case BACKWARD_BUTTON:
            // Shares JACK_OMTP_INSERT's branch, so both post 30010 with false, the same as
            // JACK_UNPLUGGED.
            case JACK_OMTP_INSERT:
                msg.what = 30010;
                msg.obj = false;
                handler.sendMessage(msg);
                break;
            case JACK_3PIN_INSERT:
            // Both of these insertions post 30010 with true.
            case JACK_CTIA_INSERT:
                msg.what = 30010;
                msg.obj = true;
                handler.sendMessage(msg);
                break;
            case JACK_UNPLUGGED:
                msg.what = 30010;
                msg.obj = false;
                handler.sendMessage(msg);
                break;
            case EXT_KMIKE_PLUGGED:
                msg.what = 30011;
                msg.obj = true;
                handler.sendMessage(msg);
                break;
            case EXT_KMIKE_UNPLUGGED:
                msg.what = 30011;
                msg.obj = false;
                handler.sendMessage(msg);
                break;
            case BUTTON_PRESSED:
                msg.what = 30014;
                msg.obj = true;
                handler.sendMessage(msg);
                break;
            case BUTTON_RELEASE:
                msg.what = 30014;
                msg.obj = false;
                handler.sendMessage(msg);
                break;
        }
        return null;
    }

}
