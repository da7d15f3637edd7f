// Stand-in for the IM SDK's YWTribe: a tribe (group) as the stand-in IM knows it, by id; it has no
// server to learn the name from, so the name is empty until set.
package com.alibaba.mobileim.gingko.model.tribe;

public class YWTribe {
    private final long tribeId;
    private String tribeName = "";

    public YWTribe(long tribeId) {
        this.tribeId = tribeId;
    }

    public long getTribeId() {
        return tribeId;
    }

    public String getTribeName() {
        return tribeName;
    }

    public void setTribeName(String tribeName) {
        this.tribeName = tribeName;
    }
}
