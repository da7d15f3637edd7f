package app.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import q0.a_2;

/**
 * The payload may be a String, a Map or RequestParams, and the type decides how the request is
 * sent.
 */
class HttpRequest extends Request<NetworkResponse> {

    private final Response.Listener<NetworkResponse> listener;
    private Object payload;        // 支持 String、Map<String, String> 或 RequestParams
    private a_2 body = null; // 由 RequestParams 构建的请求体

    public HttpRequest(int method, String url, Object payload, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.payload = payload;
        this.listener = listener;
        // The body is built once here, so params added to the RequestParams after this are not
        // sent.
        if (payload != null && payload instanceof RequestParams) {
            body = ((RequestParams) payload).buildBody();
        }
    }


    @Override
    protected Response<NetworkResponse> F(NetworkResponse response) {
        return Response.success(response, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void f(NetworkResponse response) {
        listener.a(response);
    }

    @Override
    public Map<String, String> n() throws com.android.volley.AuthFailureError {
        return super.n();
    }

    @Override
    protected Map<String, String> q() throws com.android.volley.AuthFailureError {
        // A Map payload is used only when there is no RequestParams body. Any other payload yields
        // null here.
        if (body == null && payload != null && payload instanceof Map) {
            return (Map<String, String>) payload;
        }
        return null;
    }

    /**
     * Order: a non-empty String payload as UTF-8 bytes, then the built body, then the superclass
     * default. An empty String sends no body.
     */
    @Override
    public byte[] j() throws com.android.volley.AuthFailureError {
        if (payload != null && payload instanceof String) {
            String payloadStr = (String) payload;
            if (payloadStr.length() == 0) return null;
            try {
                return payloadStr.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (body != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                body.j(bytes);
            } catch (IOException e) {
                e.printStackTrace();
                // If writing the body fails, no body is sent rather than a partial one.
                return null;
            }
            return bytes.toByteArray();
        }
        return super.j();
    }

    @Override
    public String k() {
        // When a body exists, both j() and k() draw on it. Otherwise both defer to the superclass.
        if (body != null) {
            return body.e();
        } else {
            return super.k();
        }
    }

}
