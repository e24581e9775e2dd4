package com.dormerio.swiss;

import android.app.Application;
import android.os.Environment;

import com.dormerio.library.CatchError;
import com.dormerio.swiss.utile.SharedPreferencesManger;
import com.solvifen.swiss.provide.SWSDKManager;

import java.io.File;

/**
 * The app's Application: starts the crash log, gives SharedPreferencesManger its context,
 * initialises the headset SDK and makes the folders for videos and audio cover images. Its statics
 * carry the firmware update found by HomeAc to SetAc and DeviceInfoAc.
 */
public class MyApp extends Application {

    /**
     * The app's SDK credentials. No real values exist for this build: these are placeholders, and
     * nothing in the app checks them.
     */
    public static String CLIENT_ID = "placeholder-client-id-not-real";
    public static String CLIENT_SECRET = "placeholder-client-secret-not-real";

    public static boolean haveNewVersion = false;
    public static long originVersion = 0;
    public static String newVersionUrl = "";
    /**
     * Folder of recorded videos, ending with a separator.
     */
    public static String videoPath;
    /**
     * Folder of the audio recordings' cover images.
     */
    public static String audioImagePath;

    @Override
    public void onCreate() {
        super.onCreate();
        CatchError.getInstance().init(this);
        SharedPreferencesManger.init(this);
        SWSDKManager.init(this, CLIENT_ID, CLIENT_SECRET);
        String base = Environment.getExternalStorageDirectory() + File.separator + "swiss" + File.separator;
        videoPath = base + "video" + File.separator;
        audioImagePath = base + "image" + File.separator;
        new File(videoPath).mkdirs();
        new File(audioImagePath).mkdirs();
    }
}
