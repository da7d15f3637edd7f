/*
 * Shows, in an AgentWeb view, the page whose address comes from the "url_key" extra, under an
 * immersive bar with a dark navigation bar and a back button that closes the activity.
 * initAgentWeb builds the web view inside R.id.container with the parent's factory methods and
 * loads getUrl(). The View overload of setContentView calls it right after the content is set.
 * Keys go to AgentWeb first and fall back to the activity's default handling.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.itasktour.R;

import com.gyf.immersionbar.ImmersionBar;
import com.just.agentweb.AgentWeb;

public class XsjcWebActivity extends BaseAgentWebActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xsjc_web);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .navigationBarColor(R.color.main_black)
                .init();
        findViewById(R.id.xsjc_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * @return the url of home page
     */
    @Nullable
    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("url_key");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // agentWeb stays null until initAgentWeb has run, and then every key goes to the default
        // handling.
        if (agentWeb != null && agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the View overload is overridden. Each call to it rebuilds the AgentWeb, because
     * createWebParent needs the container from the new content.
     */
    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        initAgentWeb();
    }

    @Override
    protected void initAgentWeb() {
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(createWebParent(), new ViewGroup.LayoutParams(-1, -1))
                .closeIndicator()
                .setWebChromeClient(createWebChromeClient())
                .setWebViewClient(createWebViewClient())
                .setWebView(createWebView())
                .setPermissionInterceptor(createPermissionInterceptor())
                .setWebLayout(createWebLayout())
                .setAgentWebUIController(createUiController())
                .interceptUnkownUrl()
                .setOpenOtherPageWays(createOpenOtherPageWays())
                .useMiddlewareWebChrome(createChromeMiddleware())
                .useMiddlewareWebClient(createClientMiddleware())
                .setAgentWebWebSettings(createWebSettings())
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready()
                .go(getUrl());
    }

    @NonNull
    @Override
    protected ViewGroup createWebParent() {
        return findViewById(R.id.container);
    }

}
