/*
 * Keeps one STOMP-over-WebSocket client to the message server, built from CommonUtil.getMsgUrl()
 * only when that URL starts with ws: or wss:. getInstance hands out a shared instance and builds a
 * new one whenever the current one has no client. connect attaches a lifecycle observer, opens the
 * connection with the access token header and subscribes a fixed list of queues. Topic payloads,
 * lifecycle changes and send confirmations reach a single MessageSyncListener on the Android main
 * thread, and lifecycle changes are also posted to the default EventBus as SocketConnectionEvent.
 * All Rx subscriptions share one CompositeDisposable, which resetSubscriptions disposes and
 * replaces while also clearing the set of topics counted as subscribed.
 */
package cn.com.elnetor.app.itasktour.service;

import android.util.Log;

import cn.com.elnetor.app.itasktour.funbase.SocketConnectionEvent;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;
import ua.naiksoftware.stomp.dto.LifecycleEvent;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;

public class MessageSyncService2 {
    private StompClient stompClient;
    private CompositeDisposable subscriptions;
    private Set<String> subscribedTopics;
    private MessageSyncListener listener;
    private Disposable lifecycleDisposable;

    /**
     * Returns with every field null when the URL is empty or lacks a ws:/wss: scheme, so
     * getInstance sees a null client and builds again on its next call. Otherwise the client is
     * created but not connected.
     */
    private MessageSyncService2() {
        if (StringUtils.isEmpty(CommonUtil.getMsgUrl()) || !(CommonUtil.getMsgUrl().startsWith("ws:") || CommonUtil.getMsgUrl().startsWith("wss:"))) {
            return;
        }
        Log.d("MessageSyncService", "msgServer: " + CommonUtil.getMsgUrl());
        subscribedTopics = new HashSet<>();
        if (stompClient == null) {
            stompClient = Stomp.over(Stomp.ConnectionProvider.OKHTTP, CommonUtil.getMsgUrl());
        }
        // Gives the instance an empty CompositeDisposable before connect or subscribeTopic add to
        // it.
        resetSubscriptions();
    }

    /**
     * Wraps applySchedulers so that sendMessage can apply the same schedulers with compose.
     */
    private CompletableTransformer schedulersTransformer(){
        return new CompletableTransformer() {
            @Override
            public CompletableSource apply(Completable upstream) {
                return applySchedulers(upstream);
            }
        };
    }

    /**
     * Disconnects only a connected client, but drops the reference in both cases, so the next
     * getInstance builds a fresh instance.
     */
    private void disconnectStomp(){
        if (stompClient == null)
            return;
        Log.d("MessageSyncService","STOMP disconnectStomp");
        if (stompClient.isConnected())
            stompClient.disconnect();
        stompClient = null;
    }
    
    private static MessageSyncService2 instance;

    /**
     * Builds a new instance when none exists or the current one has no client, for example after a
     * CLOSED event or disconnect(). The listener of the old instance is not carried over.
     */
    public static MessageSyncService2 getInstance() {
        if (instance == null || instance.stompClient == null) {
            instance = new MessageSyncService2();
        }
        return instance;
    }

    /**
     * Subscribes on the io pool, delivers results on the main thread and disposes on a new thread.
     */
    private static CompletableSource applySchedulers(Completable upstream) {
        return upstream.unsubscribeOn(Schedulers.newThread())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs on the main thread through the lifecycle subscription made in connect. Only OPENED and
     * CLOSED reach the listener; ERROR and FAILED_SERVER_HEARTBEAT are posted to EventBus alone.
     */
    private void onLifecycleEvent(LifecycleEvent lifecycleEvent) throws Exception {
        switch (lifecycleEvent.getType()) {
            case OPENED:
                Log.d("MessageSyncService", "Stomp connection opened");
                if (listener != null) {
                    listener.onOpened();
                }
                EventBus.getDefault().post(new SocketConnectionEvent("OPENED"));
                break;
            case ERROR:
                Log.d("MessageSyncService", "Stomp connection error", lifecycleEvent.getException());
                EventBus.getDefault().post(new SocketConnectionEvent("ERROR"));
                break;
            case CLOSED:
                Log.d("MessageSyncService", "Stomp connection closed");
                // Disposes every subscription, including the lifecycle one that delivered this
                // event, and clears the topic set. Nulling the client makes the next getInstance
                // build a new instance.
                resetSubscriptions();
                stompClient = null;
                if (listener != null) {
                    listener.onClosed();
                }
                EventBus.getDefault().post(new SocketConnectionEvent("CLOSED"));
                break;
            case FAILED_SERVER_HEARTBEAT:
                Log.d("MessageSyncService", "Stomp failed server heartbeat");
                EventBus.getDefault().post(new SocketConnectionEvent("FAILED_SERVER_HEARTBEAT"));
                break;
        }
    }

    private static void logLifecycleError(Throwable throwable) throws Exception {
        Log.d("MessageSyncService", "Error send STOMP echo", throwable);
    }

    private void onEchoSent(String topic, String echo) throws Exception {
        if (listener != null)
            listener.onEchoSent(topic, echo);
        Log.d("MessageSyncService","STOMP echo send successfully");
    }

    private static void logEchoError(Throwable throwable) throws Exception {
        Log.d("MessageSyncService", "Error send STOMP echo", throwable);
    }

    /**
     * Payloads for a topic that is no longer in subscribedTopics, such as after a topic error or a
     * reset, are logged but not forwarded to the listener.
     */
    private void onTopicMessage(String topic, StompMessage topicMessage) throws Exception {
        if (subscribedTopics.contains(topic)){
            Log.d("MessageSyncService","Received " + topic + ": " + topicMessage.getPayload());
            if (listener != null) {
                listener.onMessage(topic, topicMessage.getPayload());
            }
        }else{
            Log.d("MessageSyncService","unsubscribe Received " + topic + ": " + topicMessage.getPayload());
        }
    }

    /**
     * Removing the topic lets a later subscribeTopic call subscribe it again.
     */
    private void onTopicError(String topic, Throwable throwable) throws Exception {
        subscribedTopics.remove(topic);
        Log.d("MessageSyncService", "Error on subscribe topic "+topic, throwable);
    }

    /**
     * Replaces the composite instead of clearing it, because a disposed CompositeDisposable
     * immediately disposes anything added to it later.
     */
    private void resetSubscriptions() {
        if (subscriptions != null){
            subscriptions.dispose();
        }
        subscriptions = new CompositeDisposable();
        if (subscribedTopics != null){
            subscribedTopics.clear();
        }
    }

    /**
     * Skips the topic when there is no client or the topic is already in the set, so repeated
     * connect calls do not create duplicate subscriptions.
     */
    private void subscribeTopic(String topic){
        if (stompClient == null)
            return;
        if (subscribedTopics.contains(topic))
            return;
        Disposable disposable = stompClient.topic(topic)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(topicMessage -> onTopicMessage(topic, topicMessage), throwable -> onTopicError(topic, throwable));
        subscriptions.add(disposable);
        subscribedTopics.add(topic);
    }

    /**
     * Does nothing when there is no client, when the client is already connected, or when no token
     * is stored. Heartbeats are set to 1000 ms in both directions before connecting.
     */
    void connect() {
        if (stompClient == null || stompClient.isConnected())
            return;
        if (!StringUtils.isEmpty(CommonUtil.getToken())){
            List<StompHeader> headers = new ArrayList<>();
            Log.d("MessageSyncService","token: <hidden>");
            headers.add(new StompHeader("Access-token", CommonUtil.getToken()));
            stompClient.withClientHeartbeat(1000).withServerHeartbeat(1000);
            // One lifecycle subscriber at a time: the one an earlier call added is disposed first.
            if (lifecycleDisposable != null) {
                subscriptions.remove(lifecycleDisposable);
            }
            lifecycleDisposable = stompClient.lifecycle()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(lifecycleEvent -> onLifecycleEvent(lifecycleEvent), throwable -> logLifecycleError(throwable));
            subscriptions.add(lifecycleDisposable);
            stompClient.connect(headers);

            // Topics are subscribed right after the connect request, without waiting for the
            // OPENED event.
            subscribeTopic("/user/queue/RELATION");
            subscribeTopic("/user/queue/TASK");
            subscribeTopic("/user/queue/TEAM");
            subscribeTopic("/user/queue/INFO");
            subscribeTopic("/user/queue/offline");
            subscribeTopic("/user/queue/LOCATION");
            subscribeTopic("/user/queue/TRACE");
            subscribeTopic("/user/tick");
            subscribeTopic("/queue/DEADREALM");
        }
    }

    /**
     * Disposes the shared composite without replacing it. Because the client is null afterwards,
     * getInstance returns a new instance.
     */
    public void disconnect(){
        disconnectStomp();
        if (subscriptions != null) {
            subscriptions.dispose();
        }
        stompClient = null;
    }

    boolean isConnected() {
        if (stompClient != null) {
            Log.d("MessageSyncService", "STOMP mStompClient.isConnected() : " + stompClient.isConnected());
            return stompClient.isConnected();
        }
        return false;
    }

    /**
     * Only delegates to connect, so the same no-op cases apply.
     */
    void ensureConnected() {
        connect();
    }

    /**
     * Drops the message without notice unless the client reports connected. On completion,
     * onEchoSent reports to the listener on the main thread.
     */
    public void sendMessage(String topic, String message){
        if (stompClient == null || !stompClient.isConnected())
            return;
        Disposable dispTopic = stompClient.send(topic, message)
                .compose(schedulersTransformer())
                .subscribe(() -> MessageSyncService2.this.onEchoSent(topic, message), throwable -> logEchoError(throwable));
        subscriptions.add(dispTopic);
    }

    /**
     * All callbacks arrive on the Android main thread because of the observeOn calls in this
     * class.
     */
    public interface MessageSyncListener {
        void onOpened();
        void onMessage(String topic, String message);
        void onEchoSent(String topic, String echo);
        void onClosed();
    }

    /**
     * Writes to the static instance, which may not be this object, and does nothing when no
     * instance exists yet.
     */
    public void setListener(MessageSyncListener listener) {
        if (instance == null){
            return;
        }
        instance.listener = listener;
    }
}
