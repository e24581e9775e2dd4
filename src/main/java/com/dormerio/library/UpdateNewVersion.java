/*
 * Checks a remote app list for a newer release of this app and guides the user through download
 * and install. startCheck fetches the list with OkHttp; parserJson finds the entry matching
 * selfAppName, compares its last listed version with the installed versionName, and then either
 * stores the APK path and link and shows a MyDialog prompt or deletes leftover APKs from the app's
 * storage folder. Confirming the prompt installs an already finished file, or shows a progress
 * dialog and downloads to a temp path; on success CopyFileService copies the file to its final
 * name and installs it.
 */
package com.dormerio.library;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.dormerio.library.file.ExternalFileManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateNewVersion {

    private static final String TAG = "UpdateNewVersion";
    /**
     * Public and mutable, so callers can point the check at another endpoint before calling
     * startCheck.
     */
    public static String allAppURL = "http://203.0.113.1/api/apps";
    private static String selfAppURL = "http://203.0.113.1/api/apps/";
    private String appDownLoadURL;
    /**
     * Static, so every instance shares it; parserJson sets it, and downLoadAPK, isDownLoad and the
     * copy step read it.
     */
    private static String apkPath = "";
    private String selfAppName;
    private Context context;
    private RemoteViews remoteViews;
    private NotificationCompat.Builder builder;
    private NotificationManager manager;
    private int smallIconID;
    /**
     * The same number is the notification id and, as a string, the channel id passed to the
     * builder.
     */
    private static final int notificationId = 99;
    private ProgressDialog pDialog;
    /**
     * Written by the download progress callback and polled by the notification thread.
     */
    private int currentProgress = 0;
    private boolean isDownloadSuccess = false;
    private boolean isShowingNotification = false;
    private String packageName;
    private Notification notification;


    /**
     * @param context     上下文
     * @param selfAppName app名字
     */
    public UpdateNewVersion(Context context, String selfAppName, int smallIconID) {
        this.context = context;
        this.selfAppName = selfAppName;
        this.smallIconID = smallIconID;
        this.packageName = context.getPackageName();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    }

    public void startCheck() {

        //  ####拿数据

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .get()
                .url(allAppURL)
                .build();


        Call call = okHttpClient.newCall(request);
        // enqueue runs the request in the background, so parserJson runs on an OkHttp worker
        // thread rather than on the caller's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; no prompt appears and nothing is retried.
                DebugUtils.Log(TAG, "onFailure:" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the whole body; a body that is not JSON then fails in
                // parserJson and is only printed.
                String jsonStr = response.body().string();
                DebugUtils.Log(TAG, "jsonStr:" + jsonStr);
                parserJson(jsonStr);
            }
        });

        // ###解析数据 比对版本号 更新版本

    }

    private void parserJson(String jsonStr) {

        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String AppName = jsonObject.getString("AppName");

                if (selfAppName.equals(AppName)) {
                    //找到自己相同的APP请求
                    JSONArray appVersions = jsonObject.getJSONArray("AppVersion");

                    // The last AppVersion element is taken as the newest; an empty array makes
                    // getJSONObject(-1) throw, which ends the scan in the catch.
                    JSONObject latestVersion = appVersions.getJSONObject(appVersions.length() - 1);//这里默认最后一个数据是最新的

                    String versionNo = latestVersion.getString("AppVersionNo");

                    String[] serviceParts = versionNo.split("\\."), localParts = getAppVersion().split("\\.");
                    int diff = 0;//逐段按数字比较，缺的段当作0
                    // Parts are compared as integers until one differs, and missing parts count as
                    // 0. For example, server "1.10" against local "1.9" gives 1 = 1 and then 10 >
                    // 9, so diff > 0 and an update is offered; "1.2" against "1.2.0" gives diff 0.
                    // A non-numeric part throws NumberFormatException.
                    for (int k = 0; diff == 0 && k < Math.max(serviceParts.length, localParts.length); k++) {
                        diff = Integer.compare(k < serviceParts.length ? Integer.parseInt(serviceParts[k]) : 0,
                                k < localParts.length ? Integer.parseInt(localParts[k]) : 0);
                    }
                    String dataDir = Environment.getExternalStorageDirectory() + "/" + AppName;
                    if (diff > 0) {
                        //需要更新
                        if (!new File(dataDir).exists()) {
                            new File(dataDir).mkdirs();
                        }
                        // The temp name carries the version: app "Foo" at "2.1" gives
                        // "Foo2.1_temp.apk", and removing "_temp" later gives the final
                        // "Foo2.1.apk" that isDownLoad looks for.
                        apkPath = ExternalFileManager.get().getExternalApkPath(AppName + versionNo + "_temp.apk");
                        appDownLoadURL = latestVersion.getString("AndroidLink");
                        /****************弹出dialog 框******************/
                        showDialog(R.string.update_dia_title,R.string.update_dia_info);
                        // The scan stops at the first matching app that needs an update.
                        return;
                    } else {
                        /*****************清除本地apk***************/
                        File dataFile = new File(dataDir);
                        File[] files = dataFile.listFiles();
                        if (files != null) {
                            int length = files.length;
                            if (length > 0) {

                                for (int j = 0; j < length; j++) {

                                    // Only names containing ".apk" or ".APK" are deleted; other
                                    // files in the folder stay.
                                    if (files[j].getName().contains(".apk") || files[j].getName().contains(".APK")) {

                                        files[j].delete();
                                    }
                                }
                            }
                        }

                        //不更新
                    }
                }
            }
        } catch (Exception e) {
            // A JSON or number error is printed and ends the scan; the user sees nothing.
            e.printStackTrace();
        }
    }

    private void downLoadAPK(String appURL) {

        OkHttpUtils.getInstance().downloadFile(new File(apkPath), appURL, new OkHttpUtils.CallBackPro() {
            @Override
            public void onSuccess(Object response) {
                DebugUtils.Log(TAG, "----onSuccess----");
                pDialog.cancel();
                // The copy drops "_temp" from the name and runs on the shared pool;
                // CopyFileService then deletes the temp file and installs only after its own
                // signature check.
                CopyFileService copyFileService = new CopyFileService(context, apkPath, apkPath.replaceAll("_temp", ""));
                RunnableThreadPollManager.getInstance().submitRunnable(copyFileService);
            }

            @Override
            public void onProgressBar(Long percent) {

                // The progress dialog's max is 100, so percent is used directly as the bar
                // position.
                currentProgress = percent.intValue();
                if (pDialog != null) {

                    pDialog.setProgress(currentProgress);
                }

            }

            @Override
            public void onFailed(Exception e) {
                // A failed download only closes the progress dialog; the user is not told why.
                pDialog.cancel();
            }
        });
    }

    //  创建通知栏
    private void showNotification() {

        // The flag keeps a second call from starting another polling thread.
        if (isShowingNotification) {

            return;
        }

        isShowingNotification = true;

        builder = new NotificationCompat.Builder(context, notificationId + "");
        builder.setSmallIcon(smallIconID);
        builder.setContentTitle(selfAppName + " " + context.getString(R.string.update_notify_title));
        builder.setContentText(context.getString(R.string.update_notify_downloading));
        builder.setProgress(100, 0, false);

        manager.notify(notificationId, builder.build());

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Reposts the progress every 500 ms until currentProgress reaches 100.
                while (currentProgress < 100) {
                    builder.setProgress(100, currentProgress, false);
                    manager.notify(notificationId, builder.build());
                    builder.setContentText( currentProgress+ "%");

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


                builder.setContentText(context.getString(R.string.update_notify_installing));
                // Max 0 with indeterminate true turns the bar into a spinner for the install step.
                builder.setProgress(0, 0, true);
                manager.notify(notificationId, builder.build());

                installAPK(null);

            }
        }).start();


    }


    private void installAPK(String filePath) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        File file  = new File(filePath);
        // A file that fails the check is deleted, so isDownLoad will not offer it again.
        if (!hasSameSigner(file)) {
            DebugUtils.Log(TAG, "apk signature mismatch");
            file.delete();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri = FileProvider.getUriForFile(context, packageName, file);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(install);

    }

    private boolean hasSameSigner(File apk) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !packageName.equals(archive.packageName)) {
                return false;
            }
            PackageInfo self = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Arrays.equals matches the certificates in order, and an archive with no signatures
            // is rejected.
            return archive.signatures != null && self.signatures != null
                    && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, self.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    private boolean isDownLoad() {

        // A finished download from an earlier run sits at the temp path without "_temp"; if it
        // exists, it is installed directly and no download starts.
        String filePath = apkPath.replaceAll("_temp", "");

        if (new File(filePath).exists()) {
            installAPK(filePath);
            return true;
        } else {

            return false;
        }
    }


    public void showDialog(int title,int content){

        // The dialog needs an Activity's FragmentManager, so any other kind of Context makes this
        // cast throw ClassCastException.
        Activity activity = (Activity) context;

        if (activity == null){
            return;
        }

        MyDialog myDialog = new MyDialog();

        // setInfo and setPositiveClickListener write MyDialog's static fields, and clicks read the
        // listener when pressed, so setting it after show still reaches the buttons.
        myDialog.setInfo(title,content);

        myDialog.show(activity.getFragmentManager(),"update");

        myDialog.setPositiveClickListener(new MyDialog.PositiveClickListener() {
            @Override
            public void onPositiveClick() {

                // isDownLoad installs and returns true when the final file exists; otherwise the
                // progress view opens and the download starts.
                if (!isDownLoad()) {
                    //需要更新
                    showDownloadView();
                    downLoadAPK(appDownLoadURL);

                }
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    /**
     * The progress dialog cannot be cancelled and has a max of 100; downLoadAPK's callbacks cancel
     * it when the download ends.
     */
    public void showDownloadView() {

        pDialog = new ProgressDialog(context);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setTitle(context.getString(R.string.update_notify_title));
        pDialog.setMessage(context.getString(R.string.update_notify_downloading));
        pDialog.setIcon(smallIconID);
        pDialog.setMax(100);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    private String getAppVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Any lookup failure is printed and yields an empty version string.
            return "";
        }
    }

}
