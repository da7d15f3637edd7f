/*
 * Volley request that hands back the raw NetworkResponse and picks its body from the payload type.
 * A String is sent as UTF-8 bytes. A RequestParams is turned once, in the constructor, into an
 * HttpEntity that supplies both the bytes and the content type. A Map is left to Volley's form
 * encoding through getParams.
 */
package app.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import app.http.entity.HttpEntity;

class HttpRequest extends Request<NetworkResponse> {

    private final Response.Listener<NetworkResponse> listener;
    private Object payload;        // 支持 String、Map<String, String> 或 RequestParams
    private HttpEntity body = null; // 由 RequestParams 构建的请求体
    /**
     * getHeaders returns this map itself, and HttpHelper fills it after construction.
     */
    private final Map<String, String> headers = new java.util.HashMap<>();

    public HttpRequest(int method, String url, Object payload, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.payload = payload;
        this.listener = listener;
        if (payload != null && payload instanceof RequestParams) {
            body = ((RequestParams) payload).buildBody();
        }
    }


    /**
     * No parsing: the whole response is passed on, with a cache entry built from its headers.
     */
    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
        // Only a Map payload without a RequestParams body gets here, and Volley's default getBody
        // form-encodes these pairs.
        if (body == null && payload != null && payload instanceof Map) {
            return (Map<String, String>) payload;
        }
        return null;
    }

    @Override
    public byte[] getBody() throws com.android.volley.AuthFailureError {
        if (payload != null && payload instanceof String) {
            String payloadStr = (String) payload;
            if (payloadStr.length() == 0) return null;
            try {
                return payloadStr.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // A failed entity write sends no body rather than a partial one.
        if (body != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                body.writeTo(bytes);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return bytes.toByteArray();
        }
        // For a Map payload Volley encodes getParams here; with any other payload getParams is
        // null, so no body is sent.
        return super.getBody();
    }

    @Override
    public String getBodyContentType() {
        // When a body exists, both getBody() and getBodyContentType() draw on it. Otherwise both defer to the superclass.
        if (body != null) {
            return body.getContentType();
        } else {
            return super.getBodyContentType();
        }
    }

}
