/*
 * Splits a record into length-type-data items and offers a small little-endian reader over one
 * item's bytes. parseBeacon walks the record. At each start offset it calls parse, then steps past
 * the item by its length byte plus one, and it stops when parse returns null or the end is
 * reached. An instance wraps a byte array in a ByteBuffer. readByte and readShort advance its
 * shared position, and setPosition moves it, so values come back in the order of the calls.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

import cn.com.elnetor.app.itasktour.cathchmore.ByteUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class BeaconParser {
    private ByteBuffer mByteBuffer;

    private byte[] bytes;

    public BeaconParser(BeaconItem beacon) {
        this(beacon.bytes);
    }

    public BeaconParser(byte[] bytes) {
        this.bytes = bytes;
        mByteBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static BeaconItem parse(byte[] scanRecord, int startPos) {
        BeaconItem result = null;
        // A length byte and a type byte must both exist at startPos. Otherwise, or when the length
        // byte is zero or negative as a signed byte (above 127 unsigned), parse returns null and
        // the walk ends.
        if (scanRecord.length - startPos >= 2) {
            int len = scanRecord[startPos];
            if (len > 0) {
                byte type = scanRecord[startPos + 1];
                int dataPos = startPos + 2;
                if (dataPos < scanRecord.length) {
                    result = new BeaconItem();
                    // With startPos 0 and len 3, dataPos is 2 and endPos is 3. endPos is clamped
                    // to the last index when the record is shorter than len claims.
                    int endPos = (dataPos + len) - 2;
                    if (endPos >= scanRecord.length) {
                        endPos = scanRecord.length - 1;
                    }
                    result.type = type & 255;
                    result.len = len;
                    result.bytes = ByteUtils.getBytes(scanRecord, dataPos, endPos);
                }
            }
        }
        return result;
    }

    public static List<BeaconItem> parseBeacon(byte[] bytesScanRecord) {
        List<BeaconItem> items = new ArrayList<>();
        int startPos = 0;
        while (startPos < bytesScanRecord.length) {
            BeaconItem item = parse(bytesScanRecord, startPos);
            if (item == null) {
                break;
            }
            items.add(item);
            // Skips the length byte plus len more bytes; with len 3 at offset 0 the next item
            // starts at offset 4.
            startPos += item.len + 1;
        }
        return items;
    }

    public boolean getBit(int value, int bit) {
        // Tests bit number bit, counting from 0 at the lowest bit; for example, value 5 with bit 2
        // gives true.
        return (value & (1 << bit)) != 0;
    }

    public int readByte() {
        return 255 & mByteBuffer.get();
    }

    public int readShort() {
        // getShort reads two bytes in little-endian order, and the mask keeps the result in
        // 0..65535; for example, bytes 0x34 0x12 give 0x1234.
        return 65535 & mByteBuffer.getShort();
    }

    public void setPosition(int pos) {
        ((Buffer) mByteBuffer).position(pos);
    }
}
