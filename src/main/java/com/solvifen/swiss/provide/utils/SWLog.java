package com.solvifen.swiss.provide.utils;

import android.util.Log;

import com.solvifen.swiss.sdk.SDKHelper;

/**
 * The SDK's logger; info lines only in debug mode (SWSDKManager.setDeBug), errors always.
 */
public class SWLog {
    private static final String TAG = "SwissSDK";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (SDKHelper.isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
