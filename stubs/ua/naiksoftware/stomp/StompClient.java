// Stand-in for StompProtocolAndroid (ua.naiksoftware.stomp): a STOMP 1.2 client over an OkHttp
// WebSocket. connect() opens the socket and sends CONNECT with the given headers and heart-beats;
// topic() sends SUBSCRIBE (once CONNECTED has arrived) and streams that subscription's MESSAGE frames,
// UNSUBSCRIBE on cancel; send() sends SEND; lifecycle() reports OPENED, CLOSED, ERROR and missed
// server heart-beats; the client sends its own heart-beats as agreed with the server.
package ua.naiksoftware.stomp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import ua.naiksoftware.stomp.dto.LifecycleEvent;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;

public class StompClient {
    private final String uri;
    private final FlowableProcessor<LifecycleEvent> lifecycle = PublishProcessor.<LifecycleEvent>create().toSerialized();
    private final FlowableProcessor<StompMessage> messages = PublishProcessor.<StompMessage>create().toSerialized();
    private final List<String> pending = new ArrayList<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> clientBeat;
    private ScheduledFuture<?> serverCheck;
    private int clientHeartbeat;
    private int serverHeartbeat;
    private volatile long lastServerFrame;
    private WebSocket webSocket;
    private volatile boolean connected;

    StompClient(String uri) {
        this.uri = uri;
    }

    public StompClient withClientHeartbeat(int ms) {
        clientHeartbeat = ms;
        return this;
    }

    public StompClient withServerHeartbeat(int ms) {
        serverHeartbeat = ms;
        return this;
    }

    public Flowable<LifecycleEvent> lifecycle() {
        return lifecycle;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect(List<StompHeader> connectHeaders) {
        List<StompHeader> headers = new ArrayList<>();
        headers.add(new StompHeader("accept-version", "1.1,1.2"));
        headers.add(new StompHeader("heart-beat", clientHeartbeat + "," + serverHeartbeat));
        if (connectHeaders != null) headers.addAll(connectHeaders);
        String connectFrame = new StompMessage("CONNECT", headers, null).compile();
        webSocket = new OkHttpClient().newWebSocket(new Request.Builder().url(uri).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
                ws.send(connectFrame);
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                lastServerFrame = System.currentTimeMillis();
                StompMessage m = StompMessage.from(text);
                if (m == null) return;
                if ("CONNECTED".equals(m.getStompCommand())) onConnected(m);
                else if ("MESSAGE".equals(m.getStompCommand())) messages.onNext(m);
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                closed();
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, t instanceof Exception ? (Exception) t : new Exception(t)));
                closed();
            }
        });
    }

    private void onConnected(StompMessage m) {
        String hb = m.findHeader("heart-beat");
        int sx = 0, sy = 0;
        if (hb != null && hb.contains(",")) {
            String[] p = hb.split(",");
            sx = Integer.parseInt(p[0].trim());
            sy = Integer.parseInt(p[1].trim());
        }
        if (clientHeartbeat > 0 && sy > 0) {
            long every = Math.max(clientHeartbeat, sy);
            clientBeat = timer.scheduleAtFixedRate(() -> webSocket.send("\n"), every, every, TimeUnit.MILLISECONDS);
        }
        if (serverHeartbeat > 0 && sx > 0) {
            long every = Math.max(serverHeartbeat, sx);
            lastServerFrame = System.currentTimeMillis();
            serverCheck = timer.scheduleAtFixedRate(() -> {
                if (System.currentTimeMillis() - lastServerFrame > every * 3) {
                    lastServerFrame = System.currentTimeMillis();
                    lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.FAILED_SERVER_HEARTBEAT));
                }
            }, every, every, TimeUnit.MILLISECONDS);
        }
        List<String> queued;
        synchronized (pending) {
            connected = true;
            queued = new ArrayList<>(pending);
            pending.clear();
        }
        for (String f : queued) webSocket.send(f);
    }

    private void closed() {
        connected = false;
        if (clientBeat != null) clientBeat.cancel(false);
        if (serverCheck != null) serverCheck.cancel(false);
        lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
    }

    /** Sends a frame now if CONNECTED has arrived, otherwise once it does. */
    private void sendFrame(StompMessage m) {
        String frame = m.compile();
        synchronized (pending) {
            if (!connected || webSocket == null) {
                pending.add(frame);
                return;
            }
        }
        webSocket.send(frame);
    }

    /**
     * Each subscriber to the returned Flowable sends its own SUBSCRIBE with a fresh random id,
     * receives only MESSAGE frames whose subscription header equals that id, and sends UNSUBSCRIBE
     * on cancel. The library instead keeps one shared stream per destination, reused by later
     * topic() calls for the same path.
     */
    public Flowable<StompMessage> topic(String destination) {
        return Flowable.defer(() -> {
            String id = UUID.randomUUID().toString();
            sendFrame(new StompMessage("SUBSCRIBE", Arrays.asList(new StompHeader("id", id),
                    new StompHeader("destination", destination), new StompHeader("ack", "auto")), null));
            return messages.filter(m -> id.equals(m.findHeader("subscription")))
                    .doOnCancel(() -> sendFrame(new StompMessage("UNSUBSCRIBE", Arrays.asList(new StompHeader("id", id)), null)));
        });
    }

    public Completable send(String destination, String data) {
        return Completable.fromAction(() -> sendFrame(new StompMessage("SEND",
                Arrays.asList(new StompHeader("destination", destination)), data)));
    }

    public void disconnect() {
        if (webSocket == null) return;
        if (connected) webSocket.send(new StompMessage("DISCONNECT", new ArrayList<>(), null).compile());
        webSocket.close(1000, null);
    }
}
