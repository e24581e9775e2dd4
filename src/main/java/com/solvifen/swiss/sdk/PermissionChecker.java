/*
 * Each call to check runs one request on BackgroundExecutor. It builds a URL-encoded form from
 * SDKHelper's credentials plus the given sn and machine code, posts it with HttpURLConnection, and
 * parses the reply with JSONObject. Any exception along the way is caught into an error string,
 * leaving support false and message empty. The three results are then posted to a new main-looper
 * Handler.
 */
package com.solvifen.swiss.sdk;

import android.os.Handler;
import android.os.Looper;

import com.solvifen.swiss.provide.listeren.OnPermissionCheckListener;
import com.solvifen.swiss.sdk.common.thread.BackgroundExecutor;
import com.solvifen.swiss.sdk.product.SdkConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the vendor's licence server whether the headset's serial number may be used: a form POST of
 * client id, client secret, sn and machine code to {@link SdkConfig#SERVER_URL} + {@link #PATH},
 * answered with JSON {"support": bool, "message": text}. The answer (or the failure) reaches the
 * listener on the main thread; anything but a clear yes counts as no.
 */
public class PermissionChecker {
    public static final String PATH = "/sdk/auth";

    public static void check(final String sn, final String machineCode, final OnPermissionCheckListener listener) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // These defaults stand whenever anything below throws, so a failed check reports
                // support false and an empty message.
                boolean support = false;
                String message = "";
                String error = "";
                try {
                    JSONObject answer = new JSONObject(post("client_id=" + enc(SDKHelper.getClientId())
                            + "&client_secret=" + enc(SDKHelper.getClientSecret())
                            + "&sn=" + enc(sn) + "&machine_code=" + enc(machineCode)));
                    // optBoolean with a false default means a reply without a "support" key counts
                    // as not supported.
                    support = answer.optBoolean("support", false);
                    message = answer.optString("message", "");
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null", so err
                    // is never null.
                    error = String.valueOf(e.getMessage());
                }
                // Final copies are needed because the anonymous Runnable can only capture
                // effectively final locals, and the originals are reassigned above.
                final boolean s = support;
                final String m = message;
                final String err = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener the request still runs, and its result is dropped.
                        if (listener != null) {
                            listener.onPermissionCheck(s, m, err);
                        }
                    }
                });
            }
        });
    }

    private static String enc(String s) throws Exception {
        // A null argument is encoded as an empty string, so the key is still sent with no value.
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static String post(String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(SdkConfig.SERVER_URL + PATH).openConnection();
        try {
            // 5000 ms bounds both the connect and each read, so an unresponsive server ends in a
            // timeout exception that check reports as an error.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            // Only 200 is accepted; any other status, other 2xx codes included, throws before the
            // body is read, so no JSON is parsed.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[1024];
                // read returns -1 at end of stream, which stops the loop; the > 0 test also stops
                // it on a 0-byte read.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            return body.toString("UTF-8");
        } finally {
            // In finally, so the connection is released on success and on every exception thrown
            // above.
            conn.disconnect();
        }
    }
}
