// Stand-in for the IM SDK's SocketTrafficStatsUtil: counts of the IM socket's commands sent and
// bytes received, by command. There is no IM socket here; the counts stay empty.
package com.alibaba.wxlib.track;

import java.util.HashMap;
import java.util.Map;

public class SocketTrafficStatsUtil {
    public static Map<Integer, Integer> getSocketTrafficStats() {
        return new HashMap<Integer, Integer>();
    }

    public static Map<Integer, Integer> getSocketResponseTrafficStats() {
        return new HashMap<Integer, Integer>();
    }

    public static void clear() {
    }
}
