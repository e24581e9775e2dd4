package com.dormerio.library.file;

import android.os.Environment;

import java.io.File;

/**
 * Places downloaded files on external storage.
 */
public class ExternalFileManager {

    private static final ExternalFileManager instance = new ExternalFileManager();

    public static ExternalFileManager get() {
        return instance;
    }

    /**
     * Path of an APK in the public download folder, which is created if missing.
     */
    public String getExternalApkPath(String fileName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return new File(dir, fileName).getPath();
    }
}
