/*
 * Installs itself as the default handler for uncaught exceptions once init has stored a Context.
 * When a thread dies, uncaughtException turns the stack trace into a string, logs it through
 * DebugUtils, writes it to a timestamped file under the external storage root via save2File, and
 * then kills the process.
 */
package com.dormerio.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({"SdCardPath", "SimpleDateFormat"})
public class CatchError implements Thread.UncaughtExceptionHandler {

    //日志的tag
    public static final String TAG = "CatchError";
    //CatchError类的实例
    public static CatchError mCatchError;
    //上下文环境
    private Context con;

    /* 保证只有一个CatchError实例 */
    public static CatchError getInstance() {
        if (mCatchError == null)
            mCatchError = new CatchError();
        return mCatchError;
    }

    public void init(Context ctx) {
        con = ctx;/* 为了在其他方法中使用Context，所以将它设置为全局变量 */
        // Replaces whatever default handler was set before, so the most recent init call decides
        // the stored Context.
        Thread.setDefaultUncaughtExceptionHandler(this);/* 将此类设为默认的未捕获异常处理器 */
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {//重写uncaughtException方法
        //使用StringWriter和PrintWriter是因为得到栈信息，并转化为String
        StringWriter stringWriter = new StringWriter();
        // Rendering into a StringWriter gives the trace as one string that can be both logged and
        // saved.
        PrintWriter writer = new PrintWriter(stringWriter);
        e.printStackTrace(writer);
        String stackTrace = stringWriter.toString();
        writer.close();
        DebugUtils.Log(TAG, "error:" + stackTrace);
        save2File(stackTrace);//保存错误到日志文件
        // The trace is saved before the process kills itself; doing the save after this line would
        // lose it.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.gc();
    }

    /* 保存错误到日志文件 */
    public void save2File(String error) {
        String filePath = null;
        String fileName = null;
        //获得filePath路径
        filePath = getInnerSDCardPath() + "/alaya/error";
        File file = new File(filePath);//实例化文件
        if (!file.exists())//如果file文件所对应的目录不存在就创建它
            file.mkdirs();
        // With more than 10 entries already present, all of them are deleted first, so a crash
        // that finds 10 files adds an 11th and the next crash clears them and leaves 1.
        if(file.listFiles() != null && file.listFiles().length>10){
            File [] files = file.listFiles();
            for (File f:files) {
                f.delete();
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        // The name has one-second resolution, so two crashes in the same second write to the same
        // file and the later one replaces the earlier.
        fileName = format.format(now);
        File logFile = new File(file, fileName);

        try (PrintStream printStream = new PrintStream(new FileOutputStream(logFile))) {
            printStream.println(error);
        } catch (FileNotFoundException e) {
            // A failed open is only printed; the process is still killed afterwards.
            e.printStackTrace();
        }

    }

    public String getInnerSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }


}
