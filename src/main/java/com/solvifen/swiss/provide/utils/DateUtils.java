package com.solvifen.swiss.provide.utils;

import android.content.Context;

import java.util.Locale;

public class DateUtils {

    /**
     * Whether the context's (else the default) locale is Chinese.
     */
    public static boolean isZh(Context context) {
        Locale locale = context == null ? Locale.getDefault()
                : context.getResources().getConfiguration().locale;
        return locale != null && "zh".equals(locale.getLanguage());
    }
}
