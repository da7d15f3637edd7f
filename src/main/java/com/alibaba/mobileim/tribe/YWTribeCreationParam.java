/*
 * Mutable holder for the settings passed to createTribe: name, notice, member ids, tribe type,
 * join verification mode and head image URL. Defaults are an empty member list, the chatting-group
 * type and the no-verification check mode.
 */
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建群的参数
 */
public class YWTribeCreationParam {
    private String tribeName;
    private String notice;
    /**
     * Starts as an empty list, but setUsers replaces it with the caller's list as given, so null
     * can be stored.
     */
    private List<String> users = new ArrayList<String>();
    //群类型
    YWTribeType tribeType = YWTribeType.CHATTING_GROUP;
    //加群验证模式，默认为免验证
    private int checkmode = YWTribeCheckMode.NO_VERIFICATION.type;

    private String headImageUrl;

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public String getTribeName() {
        return tribeName;
    }

    public void setTribeName(String tribeName) {
        this.tribeName = tribeName;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public YWTribeType getTribeType() {
        return tribeType;
    }

    public void setTribeType(YWTribeType tribeType) {
        this.tribeType = tribeType;
    }

    public int getCheckmode() {
        return checkmode;
    }

    public void setCheckmode(int checkmode) {
        this.checkmode = checkmode;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }
}
