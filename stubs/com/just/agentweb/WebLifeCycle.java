// Stand-in for AgentWeb (com.just.agentweb): passes the screen's pause/resume/destroy to the WebView.
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

public class WebLifeCycle {
    private final WebView webView;

    WebLifeCycle(WebView webView) {
        this.webView = webView;
    }

    /**
     * Unlike AgentWeb, this skips pauseTimers, and onResume likewise skips resumeTimers.
     */
    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void onDestroy() {
        webView.stopLoading();
        if (webView.getParent() != null) ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
    }
}
