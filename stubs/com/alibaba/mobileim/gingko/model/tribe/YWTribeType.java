// Stand-in for the IM SDK's YWTribeType: the kinds of tribe (a standing tribe, a chat group).
package com.alibaba.mobileim.gingko.model.tribe;

public enum YWTribeType {
    CHATTING_TRIBE(0),
    CHATTING_GROUP(1);

    public final int type;

    YWTribeType(int type) {
        this.type = type;
    }
}
