/*
 * Value object holding a username and avatar; both fields are final, set once by the constructor
 * and returned unchanged by the getters.
 */
package cn.com.elnetor.app.itasktour.cathchmore.funbase;

/**
 * 感染模式：逃亡者被感染，成为追踪者加入。
 */
public class InfectJoinTrackerEvent {

    private final String username;
    private final String avatar;

    public InfectJoinTrackerEvent(String username, String avatar) {
        this.username = username;
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }
}
