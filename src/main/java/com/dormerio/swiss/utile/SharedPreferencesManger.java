package com.dormerio.swiss.utile;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's preferences (the "SP" file SharedPreferencesInfo also uses); MyApp
 * gives it the application context.
 */
public class SharedPreferencesManger {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static SharedPreferences sp() {
        return context.getSharedPreferences("SP", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }
}
