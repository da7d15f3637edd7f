/*
 * Holds one length-type-data structure cut from a record and renders it as text, with types 8 and
 * 9 shown as characters and every other type as hex bytes.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

import cn.com.elnetor.app.itasktour.cathchmore.ByteUtils;

public class BeaconItem {
    public byte[] bytes;
    /**
     * len is the value of the length byte as read; parseBeacon steps over len + 1 bytes to reach
     * the next item.
     */
    public int len;
    public int type;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // 输出AD结构描述
        sb.append(String.format("@Len = %02X, @Type = 0x%02X", len, type));
        // 选择格式化符
        String format = "%02X ";
        // For types 8 and 9 each byte prints as a character. Before formatting, b & 255 maps a
        // signed byte into 0..255, so byte -1 becomes 255 and the hex form shows FF.
        if (type == 8 || type == 9) {// [0x08 - 短名称] [0x09 - 完整名称]
            format = "%c";
        }
        sb.append(" -> ");
        StringBuilder dataText = new StringBuilder();
        try {
            for (byte b : this.bytes) {
                dataText.append(String.format(format, new Object[]{Integer.valueOf(b & 255)}));
            }
            sb.append(dataText.toString());
        } catch (Exception e) {
            sb.append(ByteUtils.byteToString(this.bytes));
        }
        return sb.toString();
    }
}
