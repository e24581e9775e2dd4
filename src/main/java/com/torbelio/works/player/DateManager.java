/*
 * Static helpers for audio file lists and display text. They format modification times, keep
 * regular files ending in .wav, .aac or .mp4, sort files by modification time and turn
 * milliseconds into minutes and seconds.
 */
package com.torbelio.works.player;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

//日期管理者
public class DateManager {
    public static final String EXTENSION_AAC = ".aac";
    public static final String EXTENSION_WAV = ".wav";
    public static final String EXTENSION_MP4 = ".mp4";
    /**
     * 格式化修改时间
     */
    public static String modifiedValue(long time) {
        Date date = new Date(time);
        // A new formatter is built on each call, so nothing is shared between threads; it uses the
        // device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }

    /**
     * 删除不需要的文件
     */
    public static List<File> deleteUnwantedFile(File[] listFiles) {
        List<File> files = new ArrayList<>();
        // A null array, as File.listFiles gives for an unreadable or missing folder, yields an
        // empty list instead of throwing.
        if (listFiles == null) return files;
        for (int i = 0; i < listFiles.length; i++) {
            File audioFile = listFiles[i];
            // Anything that is not a regular file is passed to File.delete, which leaves a
            // non-empty directory in place and returns false.
            if (!audioFile.isFile()) {//如果不是文件，删除
                listFiles[i].delete();
            } else {
                if (isAppointFile(listFiles[i].getPath())) {
                    files.add(listFiles[i]);
                }
            }
        }
        return files;
    }

    public static boolean isAppointFile(String filepath) {
        // Compares the last four characters, case-sensitively: "/a/b.mp4" gives ".mp4" and
        // matches, but ".MP4" does not; a path shorter than four characters makes substring throw.
        return  filepath.substring(filepath.length() - 4).equals(DateManager.EXTENSION_WAV) ||
                filepath.substring(filepath.length() - 4).equals(DateManager.EXTENSION_AAC) ||
                filepath.substring(filepath.length() - 4).equals(DateManager.EXTENSION_MP4);
    }

    /**
     * 文件按修改日期升序排序（最旧的在最前面）
     */
    public static List<File> sortByModifiedAscending(ArrayList files, int sort) {
        // Sorts the given list in place and returns that same list.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Only the sign of the difference is used: 2000 against 1000 returns 1, so the
                // older file sorts first.
                if (o1.lastModified() - o2.lastModified() > 0) {
                    return 1;
                } else if (o1.lastModified() - o2.lastModified() == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }

            @Override
            public boolean equals(Object o) {
                return true;
            }
        });
        return files;
    }
    /**
     * 毫秒转换为 分:秒
     */
    public static String timeConverts(long millis) {
        long minutes = millis / 1000 / 60;
        // For example, 125000 ms gives 2 minutes and 5 seconds, "02:05". Minutes are not wrapped
        // into hours, so 3600000 ms gives "60:00".
        long seconds = millis / 1000 % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }
}
