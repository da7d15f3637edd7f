/*
 * Encodes bytes as Base64-style text over a 64-symbol alphabet that the constructor builds from
 * four 16-character parts, rotated and reordered by index and offsets. encode walks the input
 * three bytes at a time, and encodeGroup turns each group into four symbols, padding a short last
 * group with '='.
 */
package cn.com.elnetor.app.itasktour.util;

/**
 * 自定义Base64加密
 */
public class CustomBase64Encoder {

    private static String[] alphabetParts = {"ABCDEFGHIJKLMNOP", "QRSTUVWXYZ+abcde", "fghijk0123456789", "/lmnopqrstuvwxyz"};
    private String alphabet = "";

    public CustomBase64Encoder(int index, int[] offsets) {

        StringBuilder alphaBuilder = new StringBuilder();
        // A null offsets array, a length other than 4, or an index above 4 falls back to the four
        // parts joined in their declared order.
        if (index > 4 || offsets == null || (offsets.length != 4)) {
            for (String part : alphabetParts) {
                alphaBuilder.append(part);
            }
            alphabet = alphaBuilder.toString();
        } else {
            String[] parts = new String[4];
            for (int i = 0; i < alphabetParts.length; i++) {
                String prefix = alphabetParts[i].substring(0, offsets[i]);
                // Rotates part i left by offsets[i]; e.g. an offset of 2 turns ABCDEFGHIJKLMNOP
                // into CDEFGHIJKLMNOPAB, and each offset must lie within 0..16 for substring not
                // to throw.
                parts[i] = alphabetParts[i].substring(offsets[i]) + prefix;
            }

            String temp = parts[index];
            parts[index] = parts[0];
            parts[0] = temp;
            for (String part : parts) {
                alphaBuilder.append(part);
            }
            alphabet = alphaBuilder.toString();
        }
    }

    private char symbolAt(int i) {
        return alphabet.charAt(i);
    }


    private char[] encodeGroup(byte[] data, int offset) {
        int i, x;
        // remain counts the bytes after offset, so end+1 (one to three) bytes are packed into a
        // 24-bit value, first byte highest, after each is made unsigned.
        int remain = data.length - offset - 1;
        int end = remain >= 2 ? 2 : remain;
        for (i = 0, x = 0; i <= end; i++) {
            int sub = data[offset + i];
            x += (sub < 0 ? 256 + sub : sub) << ((2 - i) * 8);
        }
        char[] result = new char[4];
        for (i = 0; i < 4; i++) {
            // E.g. the single byte 0x4D gives x = 0x4D0000 and symbol indices 19 and 16, then two
            // '=' because remain is 0.
            result[i] = symbolAt(((x >>> ((3 - i) * 6)) & 0x3F));
        }
        if (remain < 1) {
            result[2] = '=';
        }
        if (remain < 2) {
            result[3] = '=';
        }
        return result;
    }

    public String encode(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i += 3) {
            sb.append(encodeGroup(data, i));
        }
        return sb.toString();
    }

}
