/*
 * Receives Volley's success and error results for one request and relays them to a
 * ResponseListener, tagged with the request's URL and the caller's actionId. setRequest must have
 * been called first, since getUrl reads the stored request.
 */
package app.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class ResponseCallback extends BaseHttpRequest implements Response.Listener<NetworkResponse>, Response.ErrorListener {
    private ResponseListener listener;
    private int actionId;

    public ResponseCallback(ResponseListener listener, int actionId) {
        this.listener = listener;
        this.actionId = actionId;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A null error is ignored, and the listener hears nothing.
        if (error != null) {
            String msg;
            // Volley's NoConnectionError extends NetworkError, so it also gets the network-error
            // text.
            if (error instanceof NetworkError) {
                msg = "网络错误";
            } else if (error instanceof TimeoutError) {
                msg = "网络不佳，请重试";
            } else if (error instanceof ServerError) {
                msg = "服务器错误";
            } else if (error instanceof AuthFailureError) {
                msg = "身份验证失败";
            } else {
                msg = "未知类型的错误";
            }
            // When error.networkResponse is present, error.networkResponse.statusCode is appended in parentheses after the message.
            if (error.networkResponse != null) {
                msg = msg + "(" + error.networkResponse.statusCode + ")";
            }
            listener.onError(msg, getUrl(), actionId);
        }
    }

    @Override
    public void onResponse(NetworkResponse response) {
        // The body is passed on as bytes; ListenerAdapter does the string decoding.
        listener.onResponse(response.data, response.headers, getUrl(), actionId);
    }

}
