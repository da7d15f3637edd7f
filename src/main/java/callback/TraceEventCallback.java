package callback;

/**
 * 追踪游戏页面接收网络状态变化（由 NetBroadcastReceiver 通知）。
 */
public interface TraceEventCallback {

    /**
     * status：1 WiFi，0 移动网络或其他，-1 无网络。
     */
    void onNetChange(int status);
}
