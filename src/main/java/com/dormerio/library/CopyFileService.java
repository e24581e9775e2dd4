/*
 * Copies one file to a new path on a worker thread, deletes the source once the copy is complete,
 * and then opens the package installer on the copy. The installer starts only if the copied APK
 * declares this app's package name and carries the same signing certificates. Any exception is
 * logged and swallowed, so the caller gets no result.
 */
package com.dormerio.library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * 复制单个文件，复制结束后启动安装程序
 */

public class CopyFileService implements Runnable {

    private static final String TAG = "CopyFileService";
    private Context mContext;
    private String newFilePath = null;//复制的新文件的名字 （需要加上路径）
    private String tempFilePath;//原始文件的名字 （需要加上路径）

    public CopyFileService(Context context, String oldFileName, String newFileName) {
        this.newFilePath = newFileName;
        this.tempFilePath = oldFileName;
        mContext = context;
    }

    @Override
    public void run() {
        int bytesum = 0;
        int byteread = 0;
        try {
            File oldfile = new File(tempFilePath);

            // If the source file is absent, run does nothing: no copy, no install, no log.
            if (oldfile.exists()) { //文件存在时
                try (InputStream inStream = new FileInputStream(tempFilePath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newFilePath)) {
                    // Each pass writes exactly the bytes read, up to 1444; a 3000-byte file goes
                    // in passes of 1444, 1444 and 112 bytes.
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
                // The source is removed only after both streams have closed; if copying throws,
                // control jumps to the catch and the source stays.
                oldfile.delete();
                //复制结束之后启动安装程序
                installAPK();

            }
        } catch (Exception e) {
            DebugUtils.Log(TAG, "复制单个文件操作出错");
            e.printStackTrace();

        }

    }

    /**
     * 安装APK
     */
    private void installAPK() {
        Intent install = new Intent(Intent.ACTION_VIEW);
        File file = new File(newFilePath);
        // A copy that fails the check is deleted and no installer is launched.
        if (!hasSameSigner(file)) {
            DebugUtils.Log(TAG, "apk signature mismatch");
            file.delete();
            return;
        }
        // From Android N on, the file is exposed through a FileProvider whose authority is the
        // package name, and the read grant lets the installer open that content URI; older
        // versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri = FileProvider.getUriForFile(mContext, mContext.getPackageName(), file);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        mContext.startActivity(install);


    }

    private boolean hasSameSigner(File apk) {
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo self = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the certificates element by element in order, and an empty
            // archive signature array is rejected explicitly.
            return archive.signatures != null && self.signatures != null
                    && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, self.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
