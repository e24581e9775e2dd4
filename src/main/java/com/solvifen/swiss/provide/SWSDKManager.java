package com.solvifen.swiss.provide;

import android.content.Context;

import com.solvifen.swiss.provide.exception.SWException;
import com.solvifen.swiss.sdk.SDKHelper;

/**
 * the manger use to manage swiss sdk
 */
public class SWSDKManager {

    /**
     * must call this init method before any of other methods
     *
     * @param context Context
     */
    @Deprecated
    public static void init(Context context) {
        init(context, null, null);
    }

    /**
     * init the sdk,
     * must call this init method before any of other methods
     *
     * @param context Context
     */
    public static void init(Context context, String clientId, String clientSecret) {
        // The application context is kept, so a passed Activity is not retained.
        SDKHelper.setContext(context.getApplicationContext());
        // The instance id is package name plus the current time, so it differs on each init call.
        SDKHelper.setInstanceId(context.getPackageName() + "_" + System.currentTimeMillis());
        // Context and instance id are stored before this check, so they stay set even when the
        // exception is thrown. The deprecated init(Context) therefore always throws.
        if (clientId == null || clientSecret == null) {
            throw new SWException(10001, "error code =10001 case: no authenticate paramter at SWSDKManager.init()");
        } else {
            SDKHelper.setClientId(clientId);
            SDKHelper.setClientSecret(clientSecret);
        }
    }

    /**
     * get the sdk's version
     *
     * @return sdk version
     */
    public static String getVersion() {
        return SDKHelper.getVersion();
    }

    /**
     * Set to open the debug mode
     */
    public static void setDeBug(boolean isDebug) {
        SDKHelper.setDebug(isDebug);
    }
}
