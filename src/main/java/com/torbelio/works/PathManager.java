/*
 * Builds folder paths on external storage: a settable base folder, by default "swiss", with a
 * fixed "works" subfolder and a trailing separator.
 */
package com.torbelio.works;

import android.os.Environment;

import java.io.File;

public class PathManager {
    private static String BASE_PATH = Environment.getExternalStorageDirectory() + "/swiss";//默认基础路径
    private static String WORKS = "works" + File.separator;//Works文件夹
    public static void setBasePath(String basePath) {
        PathManager.BASE_PATH = Environment.getExternalStorageDirectory() + File.separator + basePath;
    }
    //获取Works地址
    public static String getWorksPath() {
        return BASE_PATH + File.separator + WORKS;
    }

}
