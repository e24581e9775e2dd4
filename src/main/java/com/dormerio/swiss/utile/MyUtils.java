package com.dormerio.swiss.utile;

import android.content.Context;

import com.solvifen.swiss.provide.utils.DateUtils;

/**
 * Small helpers of the app's screens.
 */
public class MyUtils {

    /**
     * Filter configs for the camera view (CameraRecordGLSurfaceView.setFilterWithConfig), indexed
     * as HomeAc picks them; R.array.filtersArray names the five in use (0, 21, 67, 91, 47). The
     * other entries are not defined here.
     */
    public static final String[] EFFECT_CONFIGS = new String[92];

    static {
        EFFECT_CONFIGS[0] = "@adjust brightness 0";
        EFFECT_CONFIGS[21] = "@adjust saturation 0";
        EFFECT_CONFIGS[67] = "@adjust contrast 1.6";
        EFFECT_CONFIGS[91] = "@adjust brightness 0.25";
        EFFECT_CONFIGS[47] = "@adjust hue 120";
    }

    /**
     * True when the context's language is Chinese: the SDK's locale test.
     */
    public static boolean isZh(Context context) {
        return DateUtils.isZh(context);
    }
}
