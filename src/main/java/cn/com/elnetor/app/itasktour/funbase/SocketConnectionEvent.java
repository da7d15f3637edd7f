/*
 * Carries one connection status string fixed at construction; the constructor takes any value,
 * null included, without checking it.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 消息连接状态：OPENED、ERROR、CLOSED、FAILED_SERVER_HEARTBEAT。
 */
public class SocketConnectionEvent {

    private final String status;

    public SocketConnectionEvent(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
