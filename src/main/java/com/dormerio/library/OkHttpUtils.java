/*
 * Downloads a URL into a file on OkHttp's worker threads and relays progress, success and failure
 * to a CallBackPro through one main-looper Handler. getInstance builds a single shared instance on
 * first use, so every download reuses the same OkHttpClient and Handler. downloadFile enqueues a
 * GET. Its response handler copies the body to the target in 8 KB chunks and posts a percentage
 * only when the value changes. It then posts 100 if that was not yet shown, and finally the file's
 * path. All callbacks are posted in order from one thread to the same Handler, so progress updates
 * reach the callback before onSuccess or onFailed.
 */
package com.dormerio.library;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files with OkHttp; every callback is delivered on the main thread.
 */
public class OkHttpUtils {

    private static OkHttpUtils instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that two threads calling this for the first time cannot each build an
     * instance.
     */
    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    /**
     * Downloads url into target (its folder is created). Progress goes 0-100 as bytes arrive;
     * onSuccess gets the file's path, onFailed a network, HTTP or file error.
     */
    public void downloadFile(File target, String url, CallBackPro callBack) {
        Request request = new Request.Builder().url(url).get().build();
        // enqueue returns at once, and the Callback runs on an OkHttp worker thread, which is why
        // every result is handed over with handler.post.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> callBack.onFailed(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The try-with-resources closes the body on every path; the HTTP-status
                // IOException below also lands in the catch, so the target is deleted and onFailed
                // is posted.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    File dir = target.getParentFile();
                    if (dir != null) {
                        dir.mkdirs();
                    }
                    // contentLength is -1 when the server sends no length; then percent stays 0
                    // for the whole copy and only the forced 100 follows.
                    long total = body.contentLength();
                    long done = 0;
                    // Starting at -1 makes the first chunk always post a value.
                    long shown = -1;
                    byte[] buf = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            // Example: total 8192, after 4096 bytes 4096*100/8192 = 50; the
                            // arithmetic is on long, so the multiplication does not overflow on
                            // large files.
                            long percent = total > 0 ? done * 100 / total : 0;
                            if (percent != shown) {
                                shown = percent;
                                handler.post(() -> callBack.onProgressBar(percent));
                            }
                        }
                    }
                    if (shown != 100) {
                        handler.post(() -> callBack.onProgressBar(100L));
                    }
                    handler.post(() -> callBack.onSuccess(target.getPath()));
                } catch (IOException e) {
                    // Runs even when the status check fails before anything is written, so an
                    // existing file at target is removed as well as any partial copy.
                    target.delete();
                    handler.post(() -> callBack.onFailed(e));
                }
            }
        });
    }

    public interface CallBackPro {
        void onSuccess(Object result);

        void onProgressBar(Long percent);

        void onFailed(Exception e);
    }
}
