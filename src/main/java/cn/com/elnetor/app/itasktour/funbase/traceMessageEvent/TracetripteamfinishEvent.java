package cn.com.elnetor.app.itasktour.funbase.traceMessageEvent;

/**
 * 追踪行程中某队伍结束（消息 tracetripteamfinish）。
 */
public class TracetripteamfinishEvent {
}
