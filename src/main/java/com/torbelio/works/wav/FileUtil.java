/*
 * Makes unique time-stamped names and creates a file or folder from a File, reporting failure as
 * false instead of throwing.
 */
package com.torbelio.works.wav;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具类
 */
public class FileUtil {
    private static long lastTime;

    /**
     * 以当前时间生成文件名（不含扩展名），每次调用都不相同
     */
    public static synchronized String createFileName() {
        // Taking lastTime + 1 keeps names unique: a second call in the same millisecond, or after
        // the clock moves back, is stamped one millisecond later.
        long time = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = time;
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(time));
    }

    /**
     * 创建文件或文件夹：名字带扩展名的是文件（连同其上级文件夹一起创建），否则是文件夹
     */
    public static boolean createFileNew(File file) {
        if (file.exists()) return true;
        // A name with no dot is made as a folder, together with its parents.
        if (!file.getName().contains(".")) return file.mkdirs();
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
