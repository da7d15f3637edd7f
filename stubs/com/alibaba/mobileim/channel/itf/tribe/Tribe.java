// Stand-in for the IM SDK's Tribe (protocol model): the caller's own settings in one tribe, as the
// IM protocol's reply carries them.
package com.alibaba.mobileim.channel.itf.tribe;

public class Tribe {
    private long tid;
    private String name;
    private String myTribeNick;
    private String role;
    private int tribeType;
    private int checkMode;
    private int atFlag;
    private int recvFlag;
    private boolean enableAtAll;

    public void setTid(long tid) {
        this.tid = tid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMyTribeNick(String myTribeNick) {
        this.myTribeNick = myTribeNick;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setTribeType(int tribeType) {
        this.tribeType = tribeType;
    }

    public void setCheckMode(int checkMode) {
        this.checkMode = checkMode;
    }

    public void setAtFlag(int atFlag) {
        this.atFlag = atFlag;
    }

    public void setRecvFlag(int recvFlag) {
        this.recvFlag = recvFlag;
    }

    public void setEnableAtAll(boolean enableAtAll) {
        this.enableAtAll = enableAtAll;
    }
}
