/*
 * Full-screen popup that shows a scanned code's result either as a loaded web page or as plain
 * text, depending on the showWebPage flag. In web mode, onCreate binds the header views and then
 * initAgentWeb builds an AgentWeb around a BridgeWebView. It wires in the clients and middleware
 * returned by the overridable get* methods, and the chrome middleware forwards each page title to
 * updateTitle. The more button offers to open the same url outside the app through an ACTION_VIEW
 * intent. On dismiss, the AgentWeb instance, if one was built, has its cache cleared and its
 * lifecycle destroyed.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.view.XpopupBottomLongPressScanQRCodeDialog;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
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
import com.lxj.xpopup.impl.FullScreenPopupView;

import com.lxj.xpopup.XPopup;

public class ScanResultWebPopup extends FullScreenPopupView {

    /**
     * Must be an Activity, because onCreate and initAgentWeb both cast it to Activity.
     */
    private Context context;
    /**
     * In web mode this is loaded as a page; otherwise it is shown verbatim in contentView. It is
     * also what the more menu hands to the external viewer.
     */
    private String url;
    private boolean showWebPage;

    private TextView titleView;
    private TextView contentView;
    private ImageView backView;
    private ImageView moreView;

    protected BridgeWebView bridgeWebView;
    /**
     * Null in text mode and until initAgentWeb runs, which is why onDismiss checks it before use.
     */
    protected AgentWeb agentWeb;
    private MiddlewareWebClientBase middleWareWebClient;
    private MiddlewareWebChromeBase middleWareWebChrome;

    public ScanResultWebPopup(@NonNull Context context, String url, boolean showWebPage) {
        super(context);
        this.context = context;
        this.url = url;
        this.showWebPage = showWebPage;
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initAgentWeb() {
        bridgeWebView = new BridgeWebView(context);

        // Each get* hook is evaluated while this builder chain is built, so getWebViewClient sees
        // the bridgeWebView created just above. The chain ends by loading url straight away.
        agentWeb = AgentWeb.with((Activity) context)//传入Activity or Fragment
                .setAgentWebParent(getAgentWebParent(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb的父控件。
                .closeIndicator()
                .setWebChromeClient(getWebChromeClient())
                .setWebViewClient(getWebViewClient())
                .setWebView(bridgeWebView)//传入WebView
                .setPermissionInterceptor(getPermissionInterceptor())
                .setWebLayout(getWebLayout()) //设置 IWebLayout
                .setAgentWebUIController(getAgentWebUIController()) //设置自定义UI
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .setOpenOtherPageWays(getOpenOtherAppWay())
                .useMiddlewareWebChrome(getMiddleWareWebChrome())
                .useMiddlewareWebClient(getMiddleWareWebClient())
                .setAgentWebWebSettings(getAgentWebSettings())
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready()
                .go(url);
    }

    /**
     * Titles longer than 10 characters are cut to their first 10 plus an ellipsis, so a
     * 14-character title shows as 13 characters. Null or empty titles reach the TextView
     * unchanged. This needs titleView, which onCreate binds before it calls initAgentWeb.
     */
    protected void updateTitle(WebView view, String title) {
        String currentTitle = title;
        if ((!TextUtils.isEmpty(title)) && title.length() > 10)
            currentTitle = title.substring(0, 10).concat("...");
        titleView.setText(currentTitle);
    }

    protected ViewGroup getAgentWebParent() {
        return (ViewGroup) findViewById(R.id.container);
    }

    @Nullable
    public IAgentWebSettings getAgentWebSettings() {
        return AbsAgentWebSettings.getInstance();
    }

    @Nullable
    public AgentWebUIControllerImplBase getAgentWebUIController() {
        return null;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.activity_scan_result_layout;
    }


    protected int getIndicatorColor() {
        return Color.parseColor("#ff0000");
    }

    protected int getIndicatorHeight() {
        return 2;
    }

    /**
     * Builds a new middleware on each call and also keeps it in middleWareWebChrome. Its only
     * change is to pass each received title to updateTitle after the default handling.
     */
    @NonNull
    protected MiddlewareWebChromeBase getMiddleWareWebChrome() {
        middleWareWebChrome = new MiddlewareWebChromeBase() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                updateTitle(view, title);
            }
        };
        return middleWareWebChrome;
    }

    @NonNull
    protected MiddlewareWebClientBase getMiddleWareWebClient() {
        // Has no overrides, so it adds nothing beyond the base middleware behaviour; it is stored
        // in middleWareWebClient before being returned.
        middleWareWebClient = new MiddlewareWebClientBase() {

        };
        return middleWareWebClient;
    }

    @Nullable
    public DefaultWebClient.OpenOtherPageWays getOpenOtherAppWay() {
        return null;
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
    protected WebView getWebView() {
        return null;
    }

    @Nullable
    protected WebViewClient getWebViewClient() {
        // Routes page events through a jsbridge BridgeWebViewClient tied to bridgeWebView, calling
        // the superclass first for page start and finish.
        return new WebViewClient() {
            // Initialised when getWebViewClient runs, so bridgeWebView must already be assigned at
            // that moment or the bridge client is built with null.
            BridgeWebViewClient jsBridgeClient = new BridgeWebViewClient(bridgeWebView);

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                jsBridgeClient.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                jsBridgeClient.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The String overload returns the bridge's answer directly, with no fallback to
                // the superclass.
                return jsBridgeClient.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // In the request overload, a url the bridge consumes stops here; anything else
                // falls back to the superclass handling.
                if (jsBridgeClient.shouldOverrideUrlLoading(view, request.getUrl().toString())) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        };
    }


    @Override
    protected void onCreate() {
        super.onCreate();
        // 沉浸式状态栏
        ImmersionBar.with((Activity) context).statusBarDarkFont(true).init();
        backView = (ImageView) findViewById(R.id.backIv);
        moreView = (ImageView) findViewById(R.id.more_three_pointsIv);
        titleView = (TextView) findViewById(R.id.titleTv);
        contentView = (TextView) findViewById(R.id.contentTv);
        // Web mode hides the text view and loads the page. Text mode shows the raw url, clears the
        // title and never creates agentWeb.
        if (showWebPage) {
            contentView.setVisibility(GONE);
            moreView.setVisibility(VISIBLE);
            initAgentWeb();
        } else {
            contentView.setVisibility(VISIBLE);
            moreView.setVisibility(GONE);
            contentView.setText(url);
            titleView.setText("");
        }
        backView.setOnClickListener(v -> {
            dismiss();
        });
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] heads = new String[]{"用浏览器打开"};
                new XPopup.Builder(context)
                        .isDestroyOnDismiss(true)
                        .isViewMode(false)
                        .asCustom(new XpopupBottomLongPressScanQRCodeDialog(context, heads, new XpopupBottomLongPressScanQRCodeDialog.OnTipClickListener() {
                            @Override
                            public void onSavePhotoClick() {
                                // Hands url to whichever app resolves ACTION_VIEW for it. No
                                // new-task flag is set, which relies on context being the Activity
                                // required above.
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(intent);
                            }

                            @Override
                            public void onScanQRCodeClick() {
                            }
                        }))
                        .show();
            }
        });
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // The cache is cleared first, while the instance is still alive, and only then is its web
        // lifecycle destroyed.
        if (agentWeb!=null){
            agentWeb.clearWebCache();
            agentWeb.getWebLifeCycle().onDestroy();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
    }
}
