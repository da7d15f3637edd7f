/*
 * Read-only name and avatar pair; no setter or constructor assigns them, so both stay null unless
 * set reflectively.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 追踪游戏队伍列表里的一名成员。
 */
public class TraceTeamViewBean {

    private String name;
    private String avatar;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

}
