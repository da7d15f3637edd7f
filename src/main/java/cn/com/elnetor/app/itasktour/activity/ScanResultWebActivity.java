/*
 * Shows a scan result either as a web page or as plain text, chosen by the boolean "isUrl" extra.
 * The "url_key" extra is either the address to load or the text to display. In web mode it creates
 * a BridgeWebView and wraps it in AgentWeb. That wrapper's WebViewClient forwards page events to a
 * JS-bridge client, and its chrome middleware copies each page title into the toolbar. agentWeb
 * stays null in text mode, so every lifecycle and key handler checks it before forwarding. The
 * getter methods supply the pieces handed to the AgentWeb builder, and several of them return
 * null.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.com.elnetor.app.itasktour.R;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.gyf.immersionbar.ImmersionBar;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebUIControllerImplBase;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.IWebLayout;
import com.just.agentweb.MiddlewareWebChromeBase;
import com.just.agentweb.MiddlewareWebClientBase;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;

public class ScanResultWebActivity  extends AppCompatActivity {
    private TextView toolbarTitle;
    /**
     * Only created in web mode, before initAgentWeb runs. Both setWebView and the
     * BridgeWebViewClient inside getWebViewClient read it, so it must already be set when the
     * builder calls those getters.
     */
    protected BridgeWebView bridgeWebView;



    /**
     * Returns null when the extra is absent, and that null is then passed to go().
     */
    @Nullable
    protected String getUrl() {
        return  getIntent().getStringExtra("url_key");
    }

    /**
     * Non-null only after initAgentWeb, which means only when "isUrl" was true.
     */
    protected AgentWeb agentWeb;

    /**
     * The getters are called while this chain is built, and the page at getUrl() is loaded last.
     * Calling this before bridgeWebView is assigned would hand null to both the web view and the
     * bridge client.
     */
    protected void initAgentWeb() {
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(getContainer(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件 。
                .closeIndicator()
                .setWebChromeClient(getWebChromeClient())
                .setWebViewClient(getWebViewClient())
                .setWebView( bridgeWebView )
                .setPermissionInterceptor(getPermissionInterceptor())
                .setWebLayout(getWebLayout())
                .setAgentWebUIController(getUIController())
                .interceptUnkownUrl() //拦截找不到相关页面的Url
                .setOpenOtherPageWays(getOpenOtherPageWays())
                .useMiddlewareWebChrome(getMiddlewareWebChrome())
                .useMiddlewareWebClient(getMiddlewareWebClient())
                .setAgentWebWebSettings(getAgentWebSettings())
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) //严格模式提高安全性
                .createAgentWeb()
                .ready()
                .go(getUrl());
    }
    /**
     * The same R.id.container view is also read as a LinearLayout, which matches the
     * LinearLayout.LayoutParams given to setAgentWebParent.
     */
    protected ViewGroup getContainer() {
        return (ViewGroup) findViewById(R.id.container);
    }
    private TextView contentView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result_layout);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .navigationBarColor(R.color.grey_FAFAFA)
                .statusBarDarkFont(true)
                .init();

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.container);
        Toolbar toolbar =  (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // Blanks the built-in title so the separate toolbar_title view is the only visible title.
        toolbar.setTitle("");
        boolean isUrl = getIntent().getBooleanExtra("isUrl", false);
        toolbarTitle = findViewById(R.id.toolbar_title);
        contentView = findViewById(R.id.contentTv);
        if(isUrl){
            contentView.setVisibility(View.GONE);
            bridgeWebView = new BridgeWebView(this);
            initAgentWeb();
        }else{
            // In text mode the extra is shown verbatim and no web objects are created.
            String url = getIntent().getStringExtra("url_key");
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(url);
        }

        // Setting the toolbar as the action bar and enabling the up arrow gives it the navigation
        // icon whose click closes the screen.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the web cache and destroys the web view before super.onDestroy. This step is
        // skipped when no AgentWeb was ever built.
        if(agentWeb!=null){
            agentWeb.clearWebCache();
            agentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Lets AgentWeb consume the key first. The activity's default handling runs only when
        // AgentWeb reports it did not handle the key.
        if (agentWeb != null && agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        // Pauses the web view before the activity pauses, so the two lifecycles stay in step.
        if(agentWeb!=null){
            agentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resumes the web view first, mirroring onPause.
        if(agentWeb!=null){
            agentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }


    @Nullable
    public IAgentWebSettings getAgentWebSettings() {
        return  AbsAgentWebSettings.getInstance();
    }
    @Nullable
    public AgentWebUIControllerImplBase getUIController() {
        return null;
    }

    private MiddlewareWebChromeBase middlewareWebChrome;

    private MiddlewareWebClientBase middlewareWebClient;

    @NonNull
    protected MiddlewareWebChromeBase getMiddlewareWebChrome() {
        // Each call creates a new middleware, stores it in the field and returns it. Its only
        // addition is forwarding received titles to updateTitle.
        return this.middlewareWebChrome = new MiddlewareWebChromeBase() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                updateTitle( view,title);
            }
        };
    }
    @NonNull
    protected MiddlewareWebClientBase getMiddlewareWebClient() {
        // Has no overrides, so it adds no behaviour of its own to the client chain.
        return this.middlewareWebClient = new MiddlewareWebClientBase() {
        };
    }
    @Nullable
    public DefaultWebClient.OpenOtherPageWays getOpenOtherPageWays() {
        return  null;
    }

    @Nullable
    protected PermissionInterceptor getPermissionInterceptor() {
        return null;
    }
    @Nullable
    protected WebChromeClient getWebChromeClient() {
        return null;
    }
    @Nullable
    protected IWebLayout getWebLayout() {
        return null;
    }

    @Nullable
    protected WebViewClient getWebViewClient() {
        return new WebViewClient() {

            // Built when this anonymous client is created, so it captures whatever bridgeWebView
            // holds at that moment.
            com.github.lzyzsd.jsbridge.BridgeWebViewClient bridgeClient = new
                    com.github.lzyzsd.jsbridge.BridgeWebViewClient(bridgeWebView);
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                bridgeClient.onPageFinished(view,url
                );
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                bridgeClient.onPageStarted(view, url, favicon);
            }


            // The string overload delegates entirely to the bridge client, including its false
            // result.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return bridgeClient.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request overload gives the bridge client first claim on the URL. It falls
                // back to the default handling only when the bridge declines.
                if(bridgeClient.shouldOverrideUrlLoading(view, request.getUrl().toString())){
                    return true;
                }
                return super.shouldOverrideUrlLoading(view,request);
            }
        };
    }


    protected
    void updateTitle(WebView webView,String title) {
        String webTitle = title;
        // Titles longer than 10 characters are cut to their first 10 plus "...". A 15-character
        // title therefore becomes 13 characters. Titles of 10 or fewer characters, and null or
        // empty ones, are set unchanged.
        if(!TextUtils.isEmpty(webTitle) && webTitle.length() >10){
            webTitle = webTitle.substring(0,10) + "...";
        }
        toolbarTitle.setText(webTitle);
    }
}
