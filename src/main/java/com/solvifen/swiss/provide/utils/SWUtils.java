package com.solvifen.swiss.provide.utils;

/**
 * Version and byte helpers of the SDK.
 */
public class SWUtils {

    /**
     * Compares dotted versions part by part as numbers ("0.4.10" is above "0.4.9"); a missing or
     * non-numeric part counts as 0.
     *
     * @return below 0, 0 or above 0 as {@code version} is below, equal to or above {@code reference}
     */
    public static int checkVersion(String version, String reference) {
        String[] a = version == null ? new String[0] : version.split("\\.");
        String[] b = reference == null ? new String[0] : reference.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Upper-case hex of the bytes, two digits each.
     */
    public static String bytetoString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }
}
