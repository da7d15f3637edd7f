/*
 * Immutable pair of message text and time, both kept exactly as given; time is not parsed or
 * checked.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 追踪游戏消息列表的一条：内容和时间。
 */
public class TraceMessageBean {

    private String msg;
    private String time;

    public TraceMessageBean(String msg, String time) {
        this.msg = msg;
        this.time = time;
    }

    public String getMsg() {
        return msg;
    }

    public String getTime() {
        return time;
    }

}
