/*
 * Base activity that hosts a JsBridge page inside AgentWeb. onCreate registers with EventBus and
 * builds the BridgeWebView. Each setContentView overload then calls initAgentWeb, which builds
 * AgentWeb from the overridable create* factories, loads getUrl() into the parent from
 * createWebParent, and registers the requestScan and downLoadFileFromApp handlers. A scan request
 * asks for the camera permission and opens CustomCaptureActivity; the result comes back as a
 * ScanResultBean event and is passed to the page through the scanResult handler. Pause, resume and
 * destroy are forwarded to AgentWeb's lifecycle.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.scan.ScanResultBean;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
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

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

//继承Activity
public abstract class BaseAgentWebActivity extends AppCompatActivity {

    /**
     * Null until setContentView runs initAgentWeb, hence the null checks in the lifecycle and key
     * callbacks.
     */
    protected AgentWeb agentWeb;
    /**
     * Created in onCreate and shared by setWebView and the bridge client in createWebViewClient,
     * so it must exist before setContentView is called.
     */
    protected BridgeWebView bridgeWebView;
    private ErrorPageConfig errorPageConfig;
    private MiddlewareWebChromeBase chromeMiddleware;
    private MiddlewareWebClientBase clientMiddleware;

    // 扫码
    private void scanQrCode() {
        // The scanner opens only when all is true, so a partial grant does nothing. The SOURCE
        // extra is this class's simple name, which scanResultEvent matches to pick out its own
        // results.
        XXPermissions.with(this)
                .permission(Manifest.permission.CAMERA)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (!all) {
                            return;
                        }
                        Intent intent = new Intent(BaseAgentWebActivity.this, CustomCaptureActivity.class);
                        intent.putExtra("SOURCE", BaseAgentWebActivity.class.getSimpleName());
                        startActivity(intent);
                        overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.fake_anim);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        OnPermissionCallback.super.onDenied(permissions, never);
                        // On denial the refusal dialog is shown, with the never flag passed along.
                        PopupUtils.showPermissionRefuseDialog(BaseAgentWebActivity.this, permissions, never);
                    }
                });

    }

    @Nullable
    protected WebView createWebView() {
        return null;
    }

    @Nullable
    protected WebViewClient createWebViewClient() {
        // Wraps a BridgeWebViewClient so bridge messages keep working while this client fills
        // AgentWeb's WebViewClient slot. The wrapped client is built when this method runs, so
        // bridgeWebView must already be set.
        return new WebViewClient() {
            BridgeWebViewClient jsBridge = new BridgeWebViewClient(bridgeWebView);

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                jsBridge.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                jsBridge.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This overload defers fully to the bridge; the request overload below falls back
                // to the default handling when the bridge does not consume the URL.
                return jsBridge.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (jsBridge.shouldOverrideUrlLoading(view, request.getUrl().toString())) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        };
    }

    /**
     * Hook the chrome middleware calls with each received page title; empty by default.
     */
    protected void onReceivedTitle2(WebView view, String title) {
    }


    @Nullable
    protected String getUrl() {
        return null;
    }


    protected void initAgentWeb() {
        // Created lazily on first use with the default error layout and state 0.
        ErrorPageConfig epConfig = getErrorPageConfig();

        // -1 is MATCH_PARENT, so the web layout fills the parent in both directions.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(createWebParent(), new LinearLayout.LayoutParams(-1, -1))
                .closeIndicator()//隐藏进度条
                .setWebChromeClient(createWebChromeClient())
                .setWebViewClient(createWebViewClient())
                .setWebView(bridgeWebView)
                .setPermissionInterceptor(createPermissionInterceptor())
                .setWebLayout(createWebLayout())
                .setAgentWebUIController(createUiController())
                .interceptUnkownUrl()
                .setOpenOtherPageWays(createOpenOtherPageWays())
                .useMiddlewareWebChrome(createChromeMiddleware())
                .useMiddlewareWebClient(createClientMiddleware())
                .setAgentWebWebSettings(createWebSettings())
                .setMainFrameErrorView(epConfig.errorPageLayoutId, epConfig.errorPageState)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready()
                .go(getUrl());

        // The handler ignores data and never calls function; the scan result reaches the page
        // later through scanResultEvent.
        bridgeWebView.registerHandler("requestScan", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                scanQrCode();
            }
        });

        bridgeWebView.registerHandler("downLoadFileFromApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The page's data is put on the clipboard and the toast asks the user to paste it
                // into a browser to download.
                copyToClipboard(data, BaseAgentWebActivity.this);
                ToastUtil.show("链接已复制，请粘贴至浏览器中下载");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so scanResultEvent receives events only while this
        // activity is alive.
        EventBus.getDefault().register(this);
        bridgeWebView = new BridgeWebView(this);
    }

    @Override
    protected void onDestroy() {
        if (agentWeb != null) {
            agentWeb.clearWebCache();
            agentWeb.getWebLifeCycle().onDestroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the key first; the default handling runs only when agentWeb is null or
        // does not consume the key.
        return agentWeb != null && agentWeb.handleKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    public void copyToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
    }

    @Nullable
    public IAgentWebSettings createWebSettings() {
        return AbsAgentWebSettings.getInstance();
    }

    @Nullable
    public AgentWebUIControllerImplBase createUiController() {
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanResultEvent(ScanResultBean bean) {
        // Only events whose source equals this class's simple name (the SOURCE extra set in
        // scanQrCode) are handled. An empty result is not forwarded, and the page's reply is
        // ignored.
        if (bean.getSource().equals("BaseAgentWebActivity")) {
            String result = bean.getResult();
            if (!"".equals(result)) {
                bridgeWebView.callHandler("scanResult", result, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                });
            }
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Both overloads build AgentWeb right after the layout is set, so createWebParent can look
        // up views from it. Call either one only after super.onCreate has created bridgeWebView.
        super.setContentView(layoutResID);
        initAgentWeb();
    }


    @NonNull
    protected ErrorPageConfig getErrorPageConfig() {
        if (errorPageConfig == null) {
            errorPageConfig = new ErrorPageConfig();
        }

        return errorPageConfig;
    }

    @NonNull
    protected MiddlewareWebChromeBase createChromeMiddleware() {
        // Each call replaces the stored middleware; its only change is forwarding titles to
        // onReceivedTitle2.
        return chromeMiddleware = new MiddlewareWebChromeBase() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                BaseAgentWebActivity.this.onReceivedTitle2(view, title);
            }
        };
    }

    @NonNull
    protected MiddlewareWebClientBase createClientMiddleware() {
        // Middleware with no overrides, also kept in the field.
        return clientMiddleware = new MiddlewareWebClientBase() {

        };
    }

    @Nullable
    public DefaultWebClient.OpenOtherPageWays createOpenOtherPageWays() {
        return null;
    }

    @Nullable
    protected PermissionInterceptor createPermissionInterceptor() {
        return null;
    }

    @Nullable
    protected WebChromeClient createWebChromeClient() {
        return null;
    }

    @Nullable
    protected IWebLayout createWebLayout() {
        return null;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initAgentWeb();
    }


    @NonNull
    protected abstract ViewGroup createWebParent();

    /**
     * Layout and state passed to setMainFrameErrorView; the outer class reads these private fields
     * directly.
     */
    protected static class ErrorPageConfig {
        private int errorPageLayoutId = R.layout.agentweb_error_page;
        private int errorPageState;

    }

}
