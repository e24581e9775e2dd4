/*
 * Static helpers for the packet codec: byte checksums with wraparound, formatting a 16-bit value
 * as a three-part version string, array reversal, and big-endian reads of an inclusive byte range.
 * checksum and checksumRange produce the byte that verifyChecksum adds back to reach zero, and
 * readInt narrows readLong.
 */
package com.solvifen.swiss.sdk.codec;

public class ByteUtils {


    /**
     * 获取指定byte数组的校验码
     */
    public static byte checksum(byte[] data, int idx) {
        // idx must be a valid index, though only bytes 0..idx-1 are summed; otherwise 0 is
        // returned.
        if (data == null || data.length <= idx) {
            return 0;
        }
        byte sum = 0;
        for (int i = 0; i < idx; i++) {
            sum += data[i];
        }
        // Negating the wrapped sum gives the byte that brings the total to zero mod 256: bytes
        // 0x10 and 0x20 sum to 0x30, so 0xD0 is returned.
        return (byte) (0 - sum);
    }

    /**
     * 按指定范围截取checksum
     */
    public static byte checksumRange(byte[] data, int start, int end) {
        if (data == null || data.length <= end) {
            return 0;
        }
        byte sum = 0;
        for (int i = start; i < end; i++) {
            sum += data[i];
        }
        return (byte) (0 - sum);
    }

    /**
     * 转换版本
     */
    public static String formatVersion(short number) {
        // The top 4 bits, the next 4 bits and the low 8 bits form the three parts, so 0x1203
        // becomes "1.2.3".
        return (byte) (number >> 12) + "." + (byte) ((number >> 8) & 0xF) + "." + (byte) (number & 0XFF);
    }

    /**
     * 效验
     */
    public static boolean verifyChecksum(byte[] data, int start, int end, byte checksum) {
        if (data == null || data.length <= end) {
            return false;
        }
        byte sum = 0;
        for (int i = start; i < end; i++) {
            sum += data[i];
        }
        // Adding the checksumRange result for the same range brings the byte sum to 0.
        sum += checksum;
        return sum == 0;
    }

    /**
     * 数组倒序
     */
    public static byte[] reverse(byte[] arr) {
        byte[] endArr = new byte[arr.length];
        for (int i = arr.length - 1, j = 0; i > -1; i--, j++) {
            endArr[j] = arr[i];
        }
        return endArr;
    }

    /**
     * 读取Byte为int
     *
     * @param data       原byte数组
     * @param byteFrom   截取byte开始位
     * @param byteEndByt 结束位
     */
    public static int readInt(byte[] data, int byteFrom, int byteEndByt) {
        // Only the low 32 bits are kept, so at most four bytes are read meaningfully.
        return (int) readLong(data, byteFrom, byteEndByt);
    }

    /**
     * 读取byte数据为long
     *
     * @param byteFrom   开始位
     * @param byteEndByt 结束位
     */
    public static long readLong(byte[] data, int byteFrom, int byteEndByt) {
        long val = 0;
        // Both ends are inclusive. An end at or past the array length yields 0, the same result as
        // a field whose bytes are zero.
        if (byteFrom >= data.length || byteEndByt >= data.length) {
            return val;
        }
        for (int i = byteFrom; i <= byteEndByt; i++) {
            // Big-endian order, so bytes 0x01 and 0x02 give 0x0102 = 258.
            val = (val << 8) + (data[i] & 0xFF);
        }

        return val;
    }
}
