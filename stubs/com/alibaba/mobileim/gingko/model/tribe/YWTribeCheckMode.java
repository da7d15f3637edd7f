// Stand-in for the IM SDK's YWTribeCheckMode: how a tribe admits members.
package com.alibaba.mobileim.gingko.model.tribe;

public enum YWTribeCheckMode {
    NO_VERIFICATION(0);

    public final int type;

    YWTribeCheckMode(int type) {
        this.type = type;
    }
}
