// Stand-in for AgentWeb (com.just.agentweb): puts a real WebView (the app's or a new one) into the
// given parent, applies the settings, chains the middleware clients in front of the app's clients,
// keeps non-web schemes out when asked, shows the error layout over a failed main page (a click on it
// reloads), and handles back, pause/resume/destroy and cache clearing.
package com.just.agentweb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AgentWeb {
    public enum SecurityType {
        DEFAULT_CHECK, STRICT_CHECK
    }

    private final WebView webView;
    private final WebLifeCycle webLifeCycle;

    private AgentWeb(AgentBuilder b) {
        Activity activity = b.activity;
        if (b.webLayout != null && b.webLayout.getWebView() != null) webView = b.webLayout.getWebView();
        else if (b.webView != null) webView = b.webView;
        else webView = new WebView(activity);
        FrameLayout frame = new FrameLayout(activity);
        View content = b.webLayout != null ? b.webLayout.getLayout() : webView;
        if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
        frame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (b.parent != null) b.parent.addView(frame, b.layoutParams);
        (b.settings != null ? b.settings : AbsAgentWebSettings.getInstance()).toSetting(webView);

        android.webkit.WebViewClient client = new FinalClient(b, frame);
        if (b.clientMiddleware != null) {
            b.clientMiddleware.next = client;
            client = b.clientMiddleware;
        }
        webView.setWebViewClient(client);
        android.webkit.WebChromeClient chrome = b.webChromeClient;
        if (b.chromeMiddleware != null) {
            b.chromeMiddleware.next = chrome;
            chrome = b.chromeMiddleware;
        }
        webView.setWebChromeClient(chrome);
        webLifeCycle = new WebLifeCycle(webView);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) webView.loadUrl(url);
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    public void clearWebCache() {
        webView.clearCache(true);
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Last in the client chain: the app's client first, then unknown schemes and the error page. */
    private static class FinalClient extends android.webkit.WebViewClient {
        private final android.webkit.WebViewClient app;
        private final boolean interceptUnknownUrl;
        private final int errorLayout;
        private final int errorClickId;
        private final FrameLayout frame;
        private View errorView;

        FinalClient(AgentBuilder b, FrameLayout frame) {
            app = b.webViewClient;
            interceptUnknownUrl = b.interceptUnknownUrl;
            errorLayout = b.errorLayout;
            errorClickId = b.errorClickId;
            this.frame = frame;
        }

        private boolean unknown(String url) {
            String scheme = url == null ? null : Uri.parse(url).getScheme();
            // A URL caught here is simply dropped. Unlike AgentWeb, this stub never starts another
            // app to handle it.
            return interceptUnknownUrl && scheme != null && !scheme.matches("https?|file|about|data|javascript");
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return (app != null && app.shouldOverrideUrlLoading(view, url)) || unknown(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return (app != null && app.shouldOverrideUrlLoading(view, request)) || unknown(request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (app != null) app.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (app != null) app.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (app != null) app.onReceivedError(view, request, error);
            if (!request.isForMainFrame() || errorLayout == 0 || errorView != null) return;
            errorView = LayoutInflater.from(view.getContext()).inflate(errorLayout, frame, false);
            View clickView = errorClickId > 0 ? errorView.findViewById(errorClickId) : null;
            (clickView != null ? clickView : errorView).setOnClickListener(v -> {
                frame.removeView(errorView);
                errorView = null;
                view.reload();
            });
            frame.addView(errorView);
        }
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private android.webkit.WebChromeClient webChromeClient;
        private android.webkit.WebViewClient webViewClient;
        private WebView webView;
        /**
         * This field, uiController, openOtherPageWays and securityType are only stored, and
         * nothing in this stub reads them. AgentWeb itself asks the interceptor before a page gets
         * a permission it requests, and follows openOtherPageWays when a link would open another
         * app.
         */
        private PermissionInterceptor permissionInterceptor;
        private IWebLayout webLayout;
        private AgentWebUIControllerImplBase uiController;
        private boolean interceptUnknownUrl;
        private DefaultWebClient.OpenOtherPageWays openOtherPageWays;
        private MiddlewareWebChromeBase chromeMiddleware;
        private MiddlewareWebClientBase clientMiddleware;
        private IAgentWebSettings settings;
        private int errorLayout;
        private int errorClickId;
        private SecurityType securityType = SecurityType.DEFAULT_CHECK;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
            this.parent = parent;
            this.layoutParams = lp;
            return this;
        }

        /** No loading progress bar is shown. */
        public AgentBuilder closeIndicator() {
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient client) {
            webChromeClient = client;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public AgentBuilder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public AgentBuilder setPermissionInterceptor(PermissionInterceptor interceptor) {
            permissionInterceptor = interceptor;
            return this;
        }

        public AgentBuilder setWebLayout(IWebLayout webLayout) {
            this.webLayout = webLayout;
            return this;
        }

        public AgentBuilder setAgentWebUIController(AgentWebUIControllerImplBase controller) {
            uiController = controller;
            return this;
        }

        public AgentBuilder interceptUnkownUrl() {
            interceptUnknownUrl = true;
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            openOtherPageWays = ways;
            return this;
        }

        public AgentBuilder useMiddlewareWebChrome(MiddlewareWebChromeBase middleware) {
            chromeMiddleware = middleware;
            return this;
        }

        public AgentBuilder useMiddlewareWebClient(MiddlewareWebClientBase middleware) {
            clientMiddleware = middleware;
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public AgentBuilder setMainFrameErrorView(int layoutRes, int clickViewId) {
            errorLayout = layoutRes;
            errorClickId = clickViewId;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType type) {
            securityType = type;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }
}
