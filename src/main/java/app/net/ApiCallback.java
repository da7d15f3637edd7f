package app.net;

/**
 * Receives the outcome of a request sent through HttpRequestHelper. path is the request path
 * without the server address; actionId is the id the request was sent under.
 */
public interface ApiCallback extends cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr {
    /** The old helper's form: sent as onRequest(path, sent, false), which shows the wait dialog. */
    default void onRequest(String path, boolean sent) { onRequest(path, sent, false); }

    /**
     * Called when the request is queued (sent true) or could not be sent for lack of network
     * (sent false). showProgress asks the screen to show its waiting dialog.
     */
    default void onRequest(String path, boolean sent, boolean showProgress) {
    }

    default void onSuccess(String response, String path, int actionId) {
    }

    default void onError(String msg, String path, int actionId) {
    }

    /**
     * Called when no answer came in time, or for location and equip requests sent without network.
     */
    default void onBadNetwork(String path) {
    }
}
