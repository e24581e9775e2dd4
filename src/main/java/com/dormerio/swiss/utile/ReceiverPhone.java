/*
 * Tracks phone call state through a TelephonyManager call-state listener and passes each change on
 * to up to two optional callbacks. init registers the listener and must run before any state
 * reaches the callbacks. stop removes the listener and unregisters the broadcast receiver. Each
 * state change also updates the static isCalling flag, which any code can read without an
 * instance.
 */
package com.dormerio.swiss.utile;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dormerio.library.DebugUtils;

public class ReceiverPhone {

    /**
     * Static, so it is shared by every instance: true while ringing or off-hook, false once the
     * line is idle.
     */
    public static boolean isCalling;
    private TelephonyManager tm;
    private PhoneStateListeners phoneListener;
    private PhoneStateListeners serviceListener;
    private Context context;
    private String TAG = "ReceiverPhone";

    /**
     * The context is kept so that stop can later unregister the receiver through it.
     */
    public void init(Context mContext) {
        context = mContext;
        tm = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
        tm.listen(telePhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void setServiceListener(PhoneStateListeners listener) {
        serviceListener = listener;
    }

    public void setPhoneListener(PhoneStateListeners listener) {
        phoneListener = listener;
    }

    private BroadcastReceiver phoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Outgoing calls are only logged; any other action fetches the TelephonyManager again
            // and registers the same call-state listener once more.
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                DebugUtils.Log(TAG, "去电");
            } else {
                DebugUtils.Log(TAG, "来电");
                tm = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
                tm.listen(telePhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

        }
    };

    private PhoneStateListener telePhoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Each state sets isCalling first, then notifies phoneListener before serviceListener;
            // a listener that is null is skipped. Other state values are ignored.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    DebugUtils.Log(TAG, "CALL_STATE_IDLE");
                    isCalling = false;

                    if (phoneListener != null) {
                        phoneListener.CallStateIdle();
                    }

                    if (serviceListener != null) {
                        serviceListener.CallStateIdle();
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    DebugUtils.Log(TAG, "CALL_STATE_OFFHOOK");
                    isCalling = true;

                    if (phoneListener != null) {
                        phoneListener.CallStateOffHook();
                    }

                    if (serviceListener != null) {
                        serviceListener.CallStateOffHook();
                    }
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    DebugUtils.Log(TAG, "CALL_STATE_RINGING");
                    isCalling = true;

                    if (phoneListener != null) {
                        phoneListener.CallStateRinging();
                    }

                    if (serviceListener != null) {
                        serviceListener.CallStateRinging();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void stop() {
        if (phoneReceiver != null && context != null) {
            try {
                // IllegalArgumentException means the receiver was not registered; it is ignored so
                // stop works either way.
                context.unregisterReceiver(phoneReceiver);
            } catch (IllegalArgumentException e) {
                // 接收器未注册
            }
            // Cleared so that a second stop skips the unregister step.
            phoneReceiver = null;
        }
        if (tm != null) {
            // LISTEN_NONE stops call-state callbacks. tm is cleared, so init must run again to
            // resume listening.
            tm.listen(telePhoneListener, PhoneStateListener.LISTEN_NONE);
            tm = null;
        }
    }

    public interface PhoneStateListeners {
        void CallStateIdle();

        void CallStateOffHook();

        void CallStateRinging();
    }
}
