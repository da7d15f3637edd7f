/*
 * Static helpers for byte arrays from Bluetooth advertising data: copying a range within bounds,
 * zero checks, trimming trailing zeros, and upper-case hex text.
 */
package cn.com.elnetor.app.itasktour.cathchmore;

/**
 * 蓝牙广播数据（字节数组）的小工具。
 */
public class ByteUtils {

    /**
     * bytes[start..end] 的副本（两端都包含）。
     */
    public static byte[] getBytes(byte[] bytes, int start, int end) {
        // Bad ranges return an empty array instead of throwing. An end past the array is clamped,
        // so getBytes({1,2,3}, 1, 9) returns {2,3}.
        if (bytes == null || start < 0 || end < start || start >= bytes.length) {
            return new byte[0];
        }
        int last = Math.min(end, bytes.length - 1);
        byte[] out = new byte[last - start + 1];
        System.arraycopy(bytes, start, out, 0, out.length);
        return out;
    }

    /**
     * 空数组或全部为 0 时为空。
     */
    public static boolean isEmpty(byte[] bytes) {
        if (bytes == null) {
            return true;
        }
        // A zero-length array has no non-zero byte, so it also counts as empty.
        for (byte b : bytes) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 去掉末尾补齐用的 0。
     */
    public static byte[] trimLast(byte[] bytes) {
        // Expects a non-null array. An array of only zeros leaves end at -1 and returns an empty
        // array.
        int end = bytes.length - 1;
        while (end >= 0 && bytes[end] == 0) {
            end--;
        }
        byte[] out = new byte[end + 1];
        System.arraycopy(bytes, 0, out, 0, out.length);
        return out;
    }

    /**
     * 十六进制大写文字，如 "0201061AFF"。
     */
    public static String byteToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask turns a negative byte into 0..255, so (byte) -1 prints as FF rather than as
            // a sign-extended value.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
