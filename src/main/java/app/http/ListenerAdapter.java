/*
 * Turns the raw byte response into a UTF-8 string and forwards every event to a Callback2. An
 * Activity callback is held only through a WeakReference, so a slow request does not keep it
 * reachable. Once that Activity has been collected, all three events are silently dropped.
 */
package app.http;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Map;

public class ListenerAdapter implements ResponseListener {

    private WeakReference<HttpHelper.Callback2> weakCallback;
    private HttpHelper.Callback2 callback;

    public ListenerAdapter(HttpHelper.Callback2 callback) {
        if (callback instanceof Activity) {
            weakCallback = new WeakReference<>(callback);
        } else {
            this.callback = callback;
        }
    }

    @Override
    public void onResponse(byte[] data, Map<String, String> headers, String url,int actionId) {
        String response = null;
        try {
            // Every Java platform must support UTF-8, so in practice the catch is not reached.
            response = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Inside this block the local callback hides the field. After the block, callback means
        // the field again, which is null whenever the weak reference was used.
        if (weakCallback != null) {
            HttpHelper.Callback2 callback = weakCallback.get();
            if (callback != null) {
                callback.onResponse(response, headers, url,actionId);
                return;
            }
        }
        if (callback != null) {
            callback.onResponse(response, headers, url,actionId);
        }
    }

    @Override
    public void onError(String msg, String url,int actionId) {
        if (weakCallback != null) {
            HttpHelper.Callback2 callback = weakCallback.get();
            if (callback != null) {
                callback.onError(msg, url,actionId);
                return;
            }
        }
        if (callback != null) {
            callback.onError(msg, url,actionId);
        }
    }

    @Override
    public void onStart() {
        if (weakCallback != null) {
            HttpHelper.Callback2 callback = weakCallback.get();
            if (callback != null) {
                callback.onStart();
                return;
            }
        }
        if (callback != null) {
            callback.onStart();
        }
    }

}
