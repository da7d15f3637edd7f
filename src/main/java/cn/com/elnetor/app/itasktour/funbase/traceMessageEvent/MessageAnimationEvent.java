/*
 * Five constructors pick which display fields are set; every field the chosen constructor skips
 * stays null, and nothing can change a field afterwards.
 */
package cn.com.elnetor.app.itasktour.funbase.traceMessageEvent;

/**
 * 追踪游戏界面上方弹出的消息动画。action 决定动画样式，其余字段是要显示的文字和人物。
 */
public class MessageAnimationEvent {

    private String action;
    private String msg;
    private String topMsg;
    private String bottomMsg;
    private String avatar;
    private String oid;
    private String customId;

    public MessageAnimationEvent(String action) {
        this.action = action;
    }

    /**
     * Sets msg only, so topMsg, bottomMsg, avatar, oid and customId stay null.
     */
    public MessageAnimationEvent(String action, String msg) {
        this.action = action;
        this.msg = msg;
    }

    /**
     * customId: 触发的地雷等装备的编号，用于请求修复。
     */
    public MessageAnimationEvent(String action, String msg, String customId) {
        this.action = action;
        this.msg = msg;
        this.customId = customId;
    }

    /**
     * All parameters are String, so overloads differ only by count: three arguments mean action,
     * msg, customId, while four mean action, topMsg, bottomMsg, oid.
     */
    public MessageAnimationEvent(String action, String topMsg, String bottomMsg, String oid) {
        this.action = action;
        this.topMsg = topMsg;
        this.bottomMsg = bottomMsg;
        this.oid = oid;
    }

    /**
     * Delegates to the four-argument form, then adds avatar; ("a","t","b","v","o") gives topMsg t,
     * bottomMsg b, avatar v, oid o and msg null.
     */
    public MessageAnimationEvent(String action, String topMsg, String bottomMsg, String avatar, String oid) {
        this(action, topMsg, bottomMsg, oid);
        this.avatar = avatar;
    }

    public String getAction() {
        return action;
    }

    public String getMsg() {
        return msg;
    }

    public String getTopMsg() {
        return topMsg;
    }

    public String getBottomMsg() {
        return bottomMsg;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getOid() {
        return oid;
    }

    public String getCustomId() {
        return customId;
    }
}
