// Stand-in for JsBridge (com.github.lzyzsd.jsbridge): a real WebView with a two-way bridge. The page
// gets window.WebViewJavascriptBridge (registerHandler, callHandler, init) once BridgeWebViewClient
// sees it finish loading; page calls reach the handlers registered here and native calls
// (callHandler) reach the page's handlers, each with its answer sent back to the caller.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},uid=0;"
            + "function str(d){return d==null?'':(typeof d==='string'?d:JSON.stringify(d));}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){handlers['']=h;},"
            + "registerHandler:function(n,h){handlers[n]=h;},"
            + "callHandler:function(n,d,cb){var id='';if(cb){id='cb_'+(++uid)+'_'+new Date().getTime();callbacks[id]=cb;}"
            + "__JsBridge.send(n||'',str(d),id);},"
            + "_fromNative:function(m){m=JSON.parse(m);if(m.responseId){var c=callbacks[m.responseId];delete callbacks[m.responseId];if(c){c(m.responseData);}return;}"
            + "var h=handlers[m.handlerName||'']||handlers[''];if(h){h(m.data,function(r){if(m.callbackId){__JsBridge.response(m.callbackId,str(r));}});}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private List<String> startupMessages = new ArrayList<>();
    private long uid;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // Messages cross through a JavaScript interface object in this stub; JsBridge itself
        // passes them through a custom URL scheme that its WebViewClient intercepts.
        addJavascriptInterface(new JsInterface(), "__JsBridge");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject m = new JSONObject();
        try {
            m.put("handlerName", handlerName);
            m.put("data", data);
            if (callBack != null) {
                String id = "java_cb_" + (++uid);
                callbacks.put(id, callBack);
                m.put("callbackId", id);
            }
        } catch (JSONException ignored) {
        }
        dispatch(m.toString());
    }

    /** Called when a page has finished loading: installs the bridge and sends queued messages. */
    void onBridgeReady() {
        // The bridge script is injected inline here; JsBridge loads its script from a bundled
        // asset file when the page finishes loading.
        evaluateJavascript(BRIDGE_JS, null);
        List<String> queued = startupMessages;
        startupMessages = null;
        if (queued != null) {
            for (String m : queued) dispatch(m);
        }
    }

    void onPageLoadStarted() {
        if (startupMessages == null) startupMessages = new ArrayList<>();
    }

    private void dispatch(String message) {
        if (startupMessages != null) {
            startupMessages.add(message);
            return;
        }
        main.post(() -> evaluateJavascript("WebViewJavascriptBridge._fromNative(" + JSONObject.quote(message) + ");", null));
    }

    private class JsInterface {
        @JavascriptInterface
        public void send(String handlerName, String data, String callbackId) {
            main.post(() -> {
                BridgeHandler h = handlers.get(handlerName);
                // Calls naming no registered handler are dropped here; JsBridge sends them to its
                // default handler, replaceable through setDefaultHandler.
                if (h == null) return;
                h.handler(data, response -> {
                    if (callbackId == null || callbackId.isEmpty()) return;
                    JSONObject m = new JSONObject();
                    try {
                        m.put("responseId", callbackId);
                        m.put("responseData", response);
                    } catch (JSONException ignored) {
                    }
                    dispatch(m.toString());
                });
            });
        }

        @JavascriptInterface
        public void response(String callbackId, String data) {
            main.post(() -> {
                CallBackFunction f = callbacks.remove(callbackId);
                if (f != null) f.onCallBack(data);
            });
        }
    }
}
