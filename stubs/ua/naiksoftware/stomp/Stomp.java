// Stand-in for StompProtocolAndroid (ua.naiksoftware.stomp): makes a STOMP client for a WebSocket URL.
package ua.naiksoftware.stomp;

public class Stomp {
    public enum ConnectionProvider {
        OKHTTP
    }

    public static StompClient over(ConnectionProvider provider, String uri) {
        return new StompClient(uri);
    }
}
