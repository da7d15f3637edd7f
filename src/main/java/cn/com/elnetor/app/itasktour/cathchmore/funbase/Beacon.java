/*
 * Wraps one raw advertisement record. The constructor passes the record through
 * ByteUtils.trimLast, hands the result to BeaconParser.parseBeacon, and keeps both the bytes and
 * the parsed items, so toString can print the raw bytes followed by one line per item.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

import cn.com.elnetor.app.itasktour.cathchmore.ByteUtils;

import java.util.LinkedList;
import java.util.List;

public class Beacon {
    public byte[] mBytes;
    public List<BeaconItem> mItems = new LinkedList<>();

    public Beacon(byte[] scanRecord) {
        // For a record that ByteUtils.isEmpty rejects, mBytes stays null and mItems stays an empty
        // list.
        if (!ByteUtils.isEmpty(scanRecord)) {
            this.mBytes = ByteUtils.trimLast(scanRecord);
            this.mItems.addAll(BeaconParser.parseBeacon(mBytes));
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("preParse: %s\npostParse:\n", ByteUtils.byteToString(this.mBytes)));
        for (int i = 0; i < this.mItems.size(); i++) {
            sb.append(this.mItems.get(i).toString());
            // A newline goes only between items, so the text never ends with a trailing line
            // break.
            if (i != this.mItems.size() - 1) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
