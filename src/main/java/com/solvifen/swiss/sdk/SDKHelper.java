package com.solvifen.swiss.sdk;

import android.content.Context;

import com.solvifen.swiss.sdk.product.SdkConfig;

/**
 * What SWSDKManager.init hands the SDK: the application context, this app instance's id (sent as
 * the key of the "another app connects" broadcast and compared with it again) and the client
 * credentials. The SDK is enabled once a context and both credentials are set.
 */
public class SDKHelper {
    private static Context context;
    private static String instanceId = "";
    private static String clientId;
    private static String clientSecret;
    private static boolean debug;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        SDKHelper.context = context;
    }

    public static void setInstanceId(String instanceId) {
        SDKHelper.instanceId = instanceId;
    }

    public static void setClientId(String clientId) {
        SDKHelper.clientId = clientId;
    }

    public static void setClientSecret(String clientSecret) {
        SDKHelper.clientSecret = clientSecret;
    }

    static String getClientId() {
        return clientId;
    }

    static String getClientSecret() {
        return clientSecret;
    }

    public static String getVersion() {
        return SdkConfig.VERSION;
    }

    public static void setDebug(boolean debug) {
        SDKHelper.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isEnabled() {
        return context != null && clientId != null && clientSecret != null;
    }

    public static String getIntentKey() {
        return instanceId;
    }

    public static String getAppTag() {
        return instanceId;
    }
}
