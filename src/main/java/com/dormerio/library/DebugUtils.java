/*
 * Static debug helpers: an info-level log that writes only while isDebug is on, and long or short
 * toasts built from either a string resource id or literal text.
 */
package com.dormerio.library;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 调试工具类
 */

public final class  DebugUtils {

   /**
    * Compile-time switch; setting it to false silences every DebugUtils.Log call.
    */
   public static final boolean isDebug = true;

   public static final String appType = "ble";

    public static void Log(String tag, String msg) {

        if (isDebug) {

            Log.i(tag, msg);
        }
    }


    public static void showLongtimeToast(Context context,int id){

        Toast.makeText(context,id,Toast.LENGTH_LONG).show();
    }

    public static void showLongtimeToast(Context context,String message){

        Toast.makeText(context,message,Toast.LENGTH_LONG).show();
    }

    public static void showShorttimeToast(Context context,String message){

        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }

    public static void showShorttimeToast(Context context,int id){

        Toast.makeText(context,id,Toast.LENGTH_SHORT).show();
    }

    //测试数据
    public static void  buildData(byte [] heart,int length){

        int heartLength = heart.length;
    }
}
