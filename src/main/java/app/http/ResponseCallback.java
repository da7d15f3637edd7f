package app.http;

import p0.a_2;
import p0.i_2;
import p0.j_2;
import p0.n_2;
import p0.q;
import p0.r;
import p0.s_2;

/**
 * Turns a request's outcome into one ResponseListener call, tagged with the request URL and the
 * caller's actionId.
 */
public class ResponseCallback extends BaseHttpRequest implements n_2.b_2<j_2>, n_2.a_2 {
    private ResponseListener listener;
    private int actionId;

    public ResponseCallback(ResponseListener listener, int actionId) {
        this.listener = listener;
        this.actionId = actionId;
    }

    @Override
    public void b(s_2 error) {
        // A null error is dropped, so the listener gets no callback at all.
        if (error != null) {
            String msg;
            if (error instanceof i_2) {
                msg = "网络错误";
            } else if (error instanceof r) {
                msg = "网络不佳，请重试";
            } else if (error instanceof q) {
                msg = "服务器错误";
            } else if (error instanceof a_2) {
                msg = "身份验证失败";
            } else {
                msg = "未知类型的错误";
            }
            // When error.a is present, error.a.a is appended in parentheses after the message.
            if (error.a != null) {
                msg = msg + "(" + error.a.a + ")";
            }
            listener.onError(msg, getUrl(), actionId);
        }
    }

    @Override
    public void a(j_2 response) {
        listener.onResponse(response.b, response.c, getUrl(), actionId);
    }

}
