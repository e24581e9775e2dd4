/*
 * Turns a numeric model code into a display name by decoding it with DeviceModel.fromCode and
 * switching on the result, with two spellings for one model chosen by DateUtils.isZh.
 */
package com.solvifen.swiss.sdk.product;

import com.solvifen.swiss.provide.utils.DateUtils;
import com.solvifen.swiss.sdk.SDKHelper;
import com.solvifen.swiss.sdk.protocol.Protocol.DeviceModel;

public class ProductNames {

    public static String getModelName(int code) {
        DeviceModel model = DeviceModel.fromCode(code);
        if (model == null) return "";
        String modelName = "";
        // K_HEADSET has no case, so it yields an empty string; fromCode maps unknown codes to
        // ALAYA_SILVER, so for example code 2 returns that model's name.
        switch (model) {
            case ALAYA_SILVER:
                modelName = "Acme ALAYA";
                break;
            case ALAYA_PRO:
                modelName = "Acme ALAYA Pro";
                break;
            case S_MIC:
                modelName = "Acme SMIC";
                break;
            case K_MIC:
            case K_SOLO:
                modelName = "Acme SOLO";
                break;
            case MI_SOLO:
                modelName = "Globex K歌";
                break;
            case XIAO_MAN:
                modelName = DateUtils.isZh(SDKHelper.getContext()) ? "Initech美音W800K" : "Initech Karaoke W800K";
                break;
            case M_MIKE:
                modelName = "Smart Mike+";
                break;
        }
        return modelName;
    }
}
