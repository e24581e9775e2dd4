/*
 * Closes and writes streams for callers that cannot handle an IOException: close is an alias of
 * closeQuietly, and write sends a whole array and flushes it in one step.
 */
package com.solvifen.swiss.sdk.codec;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stream helpers that never throw: failures are printed and otherwise ignored.
 */
public class StreamUtils {

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void write(OutputStream out, byte[] bytes) {
        if (out == null || bytes == null) {
            return;
        }
        try {
            // Locking on the stream itself keeps two concurrent write calls on one stream from
            // mixing their bytes.
            synchronized (out) {
                out.write(bytes);
                out.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
