package cn.com.elnetor.app.itasktour.http;

/**
 * Receives the outcome of a request sent through HttpRequestHelper. url is the request path
 * without SERVER_URL.
 */
public interface HttpRequestHelperListenr {

    /**
     * success is true when the request was queued, false when there was no network.
     */
    void onRequest(String url, boolean success);

    void onSuccess(String response, String url, int actionId);

    void onError(String errorMsg, String url, int actionId);

    /**
     * Called when no answer came within 5 seconds.
     */
    void onBadNetwork(String url);
}
