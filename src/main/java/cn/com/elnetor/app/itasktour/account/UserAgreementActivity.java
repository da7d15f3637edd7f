/*
 * Opens one of three policy web pages, chosen by the "policy_type" extra, and sets a matching
 * title; the back button closes the screen.
 */
package cn.com.elnetor.app.itasktour.account;

import android.os.Bundle;
import android.webkit.WebView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;

/**
 * 协议界面
 */
public class UserAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        WebView webView = (WebView) findViewById(R.id.webview);
        // Fixes text zoom at 100 percent so the page scale does not follow the zoom setting.
        webView.getSettings().setTextZoom(100);
        String intentStr = getIntent().getStringExtra("policy_type");
        // A missing or unknown type loads no page and leaves the layout's title.
        if (intentStr != null) {
            if (intentStr.equals("userAgreement")) {
                //用户协议
                webView.loadUrl("https://www.app-site.example/app/www/protocol.html");
                ((BackTopTitleView) findViewById(R.id.view_setting_agreement_topbar)).setTitleText("用户协议");
            } else if (intentStr.equals("privacyClause")) {
                //用户隐私
                webView.loadUrl("https://www.app-site.example/app/www/privacy.html");
                ((BackTopTitleView) findViewById(R.id.view_setting_agreement_topbar)).setTitleText("用户隐私条款");
            } else if (intentStr.equals("childrenPrivacyClause")) {
                //儿童隐私声明
                webView.loadUrl("https://www.app-site.example/app/www/childprivacy.html");
                ((BackTopTitleView) findViewById(R.id.view_setting_agreement_topbar)).setTitleText("儿童隐私保护声明");
            }
        }
        //设置返回按钮监听
        ((BackTopTitleView) findViewById(R.id.view_setting_agreement_topbar)).setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            // Back closes the screen directly instead of going back through the WebView's history.
            @Override
            public void onBackClick() {
                UserAgreementActivity.this.finish();
            }
        });
    }
}
