/*
 * Static helpers used around recording. getFileMode builds a FileMode for a recorded .wav or .mp4
 * file from its name, its modification time and its media duration, and formats that duration
 * through getTimeFromMillis. isFastDoubleClick debounces clicks with one timestamp shared by every
 * caller in the process. The two Bluetooth checks read the default adapter's enabled state and its
 * headset connection.
 */
package com.dormerio.swiss.sabin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.dormerio.library.DebugUtils;
import com.dormerio.swiss.mode.FileMode;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class CommentUtils {

    private static final String TAG = "CommentUtils";

    public static FileMode getFileMode(File file) {

        // A missing file is only logged and the method carries on. lastModified then returns 0, so
        // dateStr shows the epoch in local time.
        if (!file.exists()) {
            DebugUtils.Log("getFileMode", "file is not exists");
        }

        DebugUtils.Log(TAG, "file.getPath():" + file.getPath());

        String name = "";
        // Only one extension is stripped. A name containing ".wav" anywhere loses every ".wav" in
        // it, any other name loses every ".mp4", and a name with neither passes through unchanged.
        if (file.getName().contains(".wav")) {
            name = file.getName().replace(".wav", "");
        } else {
            name = file.getName().replace(".mp4", "");
        }
        long lastModify = file.lastModified();
        Date date = new Date(lastModify);

        // Gives month/day/year, then an unpadded 12-hour hour, two-digit minutes and an AM/PM
        // marker with no space before it.
        String dateStr = new SimpleDateFormat("MM/dd/yyyy h:mmaa").format(date);

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        //use inputStream get data
        try (FileInputStream inputStream = new FileInputStream(file.getAbsolutePath())) {
            DebugUtils.Log(TAG, "inputStream:" + inputStream);
            DebugUtils.Log(TAG, "inputStream.markSupported():" + inputStream.markSupported());
            // The descriptor goes to the retriever while the stream is open, and the stream is
            // closed when this block ends, before the duration is read.
            FileDescriptor fileDescriptor = inputStream.getFD();
            DebugUtils.Log(TAG, "fileDescriptor:" + fileDescriptor);
            DebugUtils.Log(TAG, "fileDescriptor.valid():" + fileDescriptor.valid());
            mmr.setDataSource(fileDescriptor);
        } catch (FileNotFoundException e) {
            DebugUtils.Log(TAG, "getFileMode:FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            DebugUtils.Log(TAG, "getFileMode:IOException");
            e.printStackTrace();
        } catch (RuntimeException e) {
            // A runtime failure during setup releases the retriever and makes the whole method
            // return null, so callers must handle null.
            try {
                mmr.release();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return null;
        }
        // METADATA_KEY_DURATION gives the length in milliseconds as a string, or null when none is
        // known. The empty check below then leaves time as "".
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // release() declares IOException from API 29 on.
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String time = "";
        if (!TextUtils.isEmpty(duration)) {
            long videoDurationTime = Long.parseLong(duration);
            time = CommentUtils.getTimeFromMillis(videoDurationTime);
            DebugUtils.Log("getFileMode", "time:" + time);
        }
        DebugUtils.Log("getFileMode", "dateStr:" + dateStr);
        DebugUtils.Log("getFileMode", "file.getPath():" + file.getPath());
        DebugUtils.Log("getFileMode", "name:" + name);
        DebugUtils.Log("getFileMode", "duration:" + duration);

        return new FileMode(name, dateStr, time, file.getPath());
    }

    /**
     * Formats a millisecond count as zero-padded HH:MM:SS and drops the sub-second remainder. For
     * 3,725,000 ms: totalSecond 3725, minute 62, hour 1 gives "01:", 62 % 60 = 2 gives "02:",
     * second 5 gives "05", so the result is "01:02:05". Hours do not wrap at 24.
     */
    public static String getTimeFromMillis(long ms) {

        int totalSecond = (int) (ms / 1000);
        int minute = totalSecond / 60;
        int hour = minute / 60;

        String strHour = hour + ":";
        if (hour >= 0 && hour < 10) {
            strHour = "0" + hour + ":";
        }

        // When hour is 0, minute is already below 60, so the modulo is needed only after hours
        // have been split off.
        if (hour > 0) {
            minute %= 60;
        }

        String strMinute = minute + ":";
        if (minute >= 0 && minute < 10) {
            strMinute = "0" + minute + ":";
        }

        int second = totalSecond % 60;
        String strSecond = second + "";
        if (second >= 0 && second < 10) {
            strSecond = "0" + second;
        }

        return strHour + strMinute + strSecond;
    }

    //连续点击事件
    private static long lastClickTime;

    /**
     * Returns true when this call comes less than timeLen ms after the last accepted call. A
     * rejected call does not move lastClickTime, so rapid taps are all measured against the first
     * one. The first call (lastClickTime 0) and a call in the same millisecond both fall outside
     * the open range and are accepted. With timeLen 1000, calls at 5000 and 5600 ms return false,
     * then true.
     */
    public static boolean isFastDoubleClick(long timeLen) {
        long time = System.currentTimeMillis();
        long timeSpace = time - lastClickTime;
        if (0 < timeSpace && timeSpace < timeLen) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    /**
     * 判断蓝牙是否打开
     */
    public static boolean bluetoothOpenState() {
        boolean bluetoothOpen = false;
        try {
            // getDefaultAdapter returns null on a device without Bluetooth. The resulting
            // exception is caught and the method reports false.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter.isEnabled()) {
                bluetoothOpen = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bluetoothOpen;
    }

    /**
     * 判断蓝牙是否连接
     */
    public static boolean bluetoothConnState() {
        boolean bluetoothConn = false;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter.isEnabled()) {
                // Only the headset profile is checked, so a device connected only through another
                // profile reports false.
                int headsetState = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                if (headsetState == BluetoothProfile.STATE_CONNECTED) {
                    bluetoothConn = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bluetoothConn;
    }
}
