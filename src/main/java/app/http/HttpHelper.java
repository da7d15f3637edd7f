/*
 * Sends HTTP requests through one shared Volley queue and reports the results to a Callback2. The
 * get, post, put and delete helpers fill in a 30 000 ms timeout, no caching and no retries. They
 * then call send, which wraps the callback in a ListenerAdapter, and sendRequest, which builds an
 * HttpRequest, merges headers, sets the retry policy and queues it. Volley answers the
 * ResponseCallback created there, which passes results on to the listener. init must run with a
 * Context before any request, since the queue starts out null.
 */
package app.http;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class HttpHelper {

    /**
     * Created by init; sendRequest throws NullPointerException while it is still null.
     */
    private RequestQueue requestQueue;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static HttpHelper instance;

    private HttpHelper() {
        requestQueue = null;
    }

    /**
     * Caller-side callback; onStart runs on the thread that calls sendRequest, before the request
     * is queued, and onResponse gets the body already decoded to a string by ListenerAdapter.
     */
    public interface Callback2 {

        void onResponse(String response, Map<String, String> headers, String url,int actionId);

        void onError(String msg, String url,int actionId);

        void onStart();
    }

    /**
     * Checks once without the lock and again inside it, so two threads racing here still create
     * only one instance.
     */
    public static HttpHelper getInstance() {
        if (instance == null) {
            synchronized (HttpHelper.class) {
                if (instance == null) {
                    instance = new HttpHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Calling it again replaces the queue; requests already added stay in the old one.
     */
    public void init(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public RequestHandle get(String url, Callback2 callback, Map<String, String> headers,int actionId) {
        return send(Request.Method.GET, url, null, headers, callback, false, 30000, 0,actionId);
    }

    public RequestHandle post(String url,  Object payload, Map<String, String> headers, Callback2 callback,int actionId) {
        return send(Request.Method.POST, url, payload, headers, callback, false,30000,0,actionId);
    }

    public RequestHandle put(String url, Object payload, Map<String, String> headers, Callback2 callback,int actionId) {
        return send(Request.Method.PUT, url,  payload, headers, callback, false, 30000, 0,actionId);
    }

    public RequestHandle delete(String url, Object payload, Map<String, String> headers, Callback2 callback,int actionId) {
        return send(Request.Method.DELETE, url, payload, headers, callback, false, 30000, 0,actionId);
    }

    /**
     * Adapts the Callback2 so that an Activity passed as the callback is only weakly held while
     * the request is pending.
     */
    public RequestHandle send(int method, String url, Object payload, Map<String, String> headers,Callback2 callback, boolean shouldCache, int timeoutMs, int maxNumRetries,int actionId) {
        ResponseListener responseListener = new ListenerAdapter(callback);
        return sendRequest(method, url, payload, headers, responseListener, shouldCache, timeoutMs, maxNumRetries,actionId);
    }

    /**
     * Returns the ResponseCallback as the handle; the same object is Volley's listener and error
     * listener and keeps the built request for its URL.
     */
    public RequestHandle sendRequest(int method, String url,Object payload, Map<String, String> headers,ResponseListener listener, boolean shouldCache, int timeoutMs, int maxNumRetries,int actionId) {
        Objects.requireNonNull(listener);
        // 以下接口超时时间为5秒，且不重试
        if(url.contains("api/mobile/manyFugitives/trace-repair")
                ||url.contains("api/mobile/trace-repair")
                ||url.contains("api/mobile/manyFugitives/trace-mine")
                ||url.contains("api/mobile/trace-mine")){
            timeoutMs=5000;
            maxNumRetries=0;
        }
        ResponseCallback responseCallback = new ResponseCallback(listener,actionId);
        Request request;
        // A RequestParams payload also turns caching off whatever shouldCache says, and
        // HttpRequest builds its body.
        if (payload != null && payload instanceof RequestParams) {
            // 含 RequestParams 时固定使用 POST
            request = new HttpRequest(Request.Method.POST, url, payload, responseCallback, responseCallback);
            request.setShouldCache(false);
        } else {
            request = new HttpRequest(method, url, payload, responseCallback, responseCallback);
            request.setShouldCache(shouldCache);
        }
        // Base headers go in first so a caller header with the same name, such as VersionCode,
        // overrides them; Accept-Encoding gzip is added only after the merge, so a caller's own
        // value is kept.
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("OS", "Android");
        requestHeaders.put("VersionCode", String.valueOf(com.blankj.utilcode.util.AppUtils.getAppVersionCode()));
        requestHeaders.put("VersionName",com.blankj.utilcode.util.AppUtils.getAppVersionName());

        if (headers != null && !headers.isEmpty()) {
            requestHeaders.putAll(headers);
        }
        // 默认使用 gzip
        if (requestHeaders.get("Accept-Encoding") == null) {
            requestHeaders.put("Accept-Encoding", "gzip");
        }

        // HttpRequest.getHeaders returns its own mutable map, so putAll writes straight into the
        // headers Volley sends.
        try {
            // If getHeaders() throws, the error is only logged and the request is still sent without these
            // headers.
            request.getHeaders().putAll(requestHeaders);
        } catch (AuthFailureError authFailureError) {
            authFailureError.printStackTrace();
        }

        // With the helper defaults this gives a single 30 000 ms attempt; the listed trace URLs
        // get a single 5 000 ms attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxNumRetries, 1.0f));
        // Must come before queueing, because ResponseCallback reads the URL from this request when
        // Volley answers, and getUrl dereferences it.
        responseCallback.setRequest(request);

        // Checked before onStart, so a missing init throws without the listener being told that a
        // request started.
        Objects.requireNonNull(requestQueue);
        listener.onStart();

        // Logs the header names and the payload type at verbose level.
        Log.v("HTTPRequestHelper","\n"+
                "-------------------------Request-------------------------"+"\n"+
                "actionId:"+actionId+"\n"+
                "URL is: "+ url+"\n"+
                "Method: "+ methodName(method)+"\n"+
                "Headers: "+ requestHeaders.keySet()+"\n"+
                "RequestData: "+ (payload == null ? "null" : payload.getClass().getSimpleName())+"\n"+
                " "
        );
        requestQueue.add(request);
        return responseCallback;
    }


    /**
     * Maps Volley's Request.Method codes to names for the log; any other code, such as 8, gives
     * the unknown-method text.
     */
    private String methodName(int methodCode){
        String methodName="";
        switch(methodCode) {
            case -1:
                methodName="DEPRECATED_GET_OR_POST";
                break;
            case 0:
                methodName="GET";
                break;
            case 1:
                methodName="POST";
                break;
            case 2:
                methodName="PUT";
                break;
            case 3:
                methodName="DELETE";
                break;
            case 4:
                methodName="HEAD";
                break;
            case 5:
                methodName="OPTIONS";
                break;
            case 6:
                methodName="TRACE";
                break;
            case 7:
                methodName="PATCH";
                break;
            default:
                methodName="Unknown method type";

        }
        return methodName;
    }



}
