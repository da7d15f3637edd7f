// Stand-in for the push channel's Sequence: a process-wide running number (request codes, ids).
package com.alibaba.tcms;

import java.util.concurrent.atomic.AtomicInteger;

public class Sequence {
    private static final AtomicInteger sSeq = new AtomicInteger();

    public static int getCurrentSeq() {
        return sSeq.incrementAndGet();
    }
}
