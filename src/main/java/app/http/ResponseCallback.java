package app.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Turns a request's outcome into one ResponseListener call, tagged with the request URL and the
 * caller's actionId.
 */
public class ResponseCallback extends BaseHttpRequest implements Response.Listener<NetworkResponse>, Response.ErrorListener {
    private ResponseListener listener;
    private int actionId;

    public ResponseCallback(ResponseListener listener, int actionId) {
        this.listener = listener;
        this.actionId = actionId;
    }

    @Override
    public void b(VolleyError error) {
        // A null error is dropped, so the listener gets no callback at all.
        if (error != null) {
            String msg;
            if (error instanceof NetworkError) {
                msg = "网络错误";
            } else if (error instanceof r) {
                msg = "网络不佳，请重试";
            } else if (error instanceof q) {
                msg = "服务器错误";
            } else if (error instanceof AuthFailureError) {
                msg = "身份验证失败";
            } else {
                msg = "未知类型的错误";
            }
            // When error.a is present, error.a.a is appended in parentheses after the message.
            if (error.networkResponse != null) {
                msg = msg + "(" + error.networkResponse.statusCode + ")";
            }
            listener.onError(msg, getUrl(), actionId);
        }
    }

    @Override
    public void a(NetworkResponse response) {
        listener.onResponse(response.data, response.headers, getUrl(), actionId);
    }

}
