/*
 * Runs the account management screen. It routes rows to the password and phone screens, starts
 * WeChat binding and confirms logout in a bottom popup. Server replies arrive through the
 * BaseActivity callbacks onSuccess and onError, which branch on the request URL prefix. A bind
 * reply shows a toast and reloads the account; a logout reply ends the session and returns to the
 * login chooser with a cleared task. WeChat results come back through a static listener on
 * WXEntryActivity, which onClick installs and onDestroy removes.
 */
package cn.com.elnetor.app.itasktour.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.activity.ChoseLoginActivity;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.AppConstants;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.WeixinLoginHelper;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.SettingGroupView;
import cn.com.elnetor.app.itasktour.view.XpopupBottomLoginOut;
import cn.com.elnetor.app.itasktour.wxapi.WXEntryActivity;

import com.gyf.immersionbar.ImmersionBar;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import com.lxj.xpopup.XPopup;

import app.net.HttpRequestHelper;

public class AccountManageActivity extends BaseActivity implements View.OnClickListener {
    private void initView() {
        SettingGroupView passwrodSettingGroupView = findViewById(R.id.view_account_manage_change_pwd);
        SettingGroupView weixinSettingGroupView = findViewById(R.id.view_weixin);
        SettingGroupView phoneSettingGroupView = findViewById(R.id.tv_account_manage_phone);
        passwrodSettingGroupView.setOnClickListener(this);
        weixinSettingGroupView.setOnClickListener(this);
        phoneSettingGroupView.setOnClickListener(this);
        // WeChat logins hide the password row. The change-phone row is hidden in both branches, so
        // only the password row depends on the login type.
        if (CommonUtil.isWeixinLogin()){
            findViewById(R.id.account_manage_change_pwd_layer).setVisibility(View.GONE);
            findViewById(R.id.rl_account_manage_change_phone).setVisibility(View.GONE);
        }else {
            findViewById(R.id.account_manage_change_pwd_layer).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_account_manage_change_phone).setVisibility(View.GONE);
        }
        // The listener is registered even though the row is GONE, and a GONE view receives no
        // clicks.
        findViewById(R.id.rl_account_manage_change_phone).setOnClickListener(this);
        findViewById(R.id.btn_setting_account_logout).setOnClickListener(this);

        // The phone number comes from the cached UserInfoBean and is masked before display.
        String phone = StringUtils.maskPhone(UserInfoBean.getMyInfo().phone);
        phoneSettingGroupView.setData(getString(R.string.modify_phone_number),phone,false,true);

        ((BackTopTitleView) findViewById(R.id.view_account_manage_topbar))
                .setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
                    @Override
                    public void onBackClick() {
                        finish();
                    }
                });
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back cannot return
     * to the account screens.
     */
    private void navigateToLogin() {
        Intent intent = new Intent(this, ChoseLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
    }

    /**
     * Confirming calls the logout API, whose reply arrives in onSuccess or onError under the
     * api/mobile/logout prefix. Cancel does nothing, and the popup is destroyed on dismiss.
     */
    private void showLogoutDialog() {
        new XPopup.Builder(this)
                .isDestroyOnDismiss(true)
                .isViewMode(true)
                .asCustom(new XpopupBottomLoginOut(this, new XpopupBottomLoginOut.OnTipClickListener() {

                    @Override
                    public void OnCancelClick() {

                    }

                    @Override
                    public void OnTipClick() {
                        HttpRequestHelper.getInstance().logout(AccountManageActivity.this);
                    }
                })).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_account_manage_change_pwd:
                //跳转修改密码界面
                Intent toChangePwIntent = new Intent(this, ChangePwdAty.class);
                startActivity(toChangePwIntent);
                break;
            case R.id.rl_account_manage_change_phone:
                //绑定手机号
                Intent ChangePhoneIntent = new Intent(this, ChangePhoneAty.class);
                startActivity(ChangePhoneIntent);
                break;
            case R.id.view_weixin:
                //绑定解绑微信
                WXEntryActivity.setBindMode(true);
                WXEntryActivity.setOnWeChatSuccessListener(new WXEntryActivity.OnWeChatSuccessListener() {
                    @Override
                    public void onSuccess(int action,String code) {
                        if (action == 2){
                            ToastUtil.show(getString(R.string.msg_success_bind_wechat));
                            HttpRequestHelper.getInstance().getAccount(AccountManageActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(int action) {
                        if (action == 2){
                            ToastUtil.show(getString(R.string.msg_fail_bind_wechat));
                        }
                    }
                });
                WeixinLoginHelper.with(this)
                        .setScope(AppConstants.WECHAT_SCOPE)
                        .login(new WeixinLoginHelper.LoginCallback() {
                            // Both outcomes only hide the wait dialog; binding feedback comes from
                            // the WXEntryActivity listener.
                            @Override
                            public void onFailure() {
                                hideWaitDialog();
                            }

                            @Override
                            public void onSuccess() {
                                hideWaitDialog();
                            }
                        });
                break;
            case R.id.btn_setting_account_logout: {
                showLogoutDialog();
            }
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_account_manage);
        ImmersionBar.with(this).transparentBar()
                .fitsSystemWindows(false)
                .navigationBarColor(R.color.main_black).init();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static listener so that WXEntryActivity stops holding this finished activity.
        WXEntryActivity.setOnWeChatSuccessListener(null);
    }

    @Override
    public void onError(String msg, String url, int type) {
        super.onError(msg, url, type);
        // Requests are matched by URL prefix. A failed logout request still clears the token and
        // returns to the login chooser, in the same way as a successful logout.
        if (url.startsWith("api/mobile/bound/otherAccount")) {
            ToastUtil.show(getString(R.string.msg_fail_bind_other));
        }else if (url.startsWith("api/mobile/logout")) {
            logoutAndClearToken();
            Intent intent = new Intent(this, ChoseLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
        }
    }

    @Override
    public void onSuccess(String result, String url, int type) {
        super.onSuccess(result, url, type);
        if (url.startsWith("api/mobile/bound/otherAccount")) {
            try {
                JSONObject json = new JSONObject(result);
                // errorCode defaults to -1 when it is absent. 0 shows success and reloads the
                // account, -2 shows the server message (empty if missing), and any other code
                // shows the generic failure. Parse errors are only printed.
                int errorCode = json.optInt("errorCode",-1);
                if (errorCode == 0){
                    ToastUtil.show(getString(R.string.msg_success_bind_other));
                    HttpRequestHelper.getInstance().getAccount(AccountManageActivity.this);
                }else if (errorCode == -2) {
                    String msg = json.optString("message", "");
                    ToastUtil.show(msg);
                } else {
                    ToastUtil.show(getString(R.string.msg_fail_bind_other));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/logout")) {
            try {
                Log.e("HTTPRequestHelper", "onSuccess: " + result);
                JSONObject json = new JSONObject(result);
                // optInt without a default returns 0, so a response without errorCode counts as
                // success. AppConfig.getInstance().release() runs for every parsed response. -1 goes to login without
                // clearing the token; other codes stay on this screen.
                int errorCode = json.optInt("errorCode");
                AppConfig.getInstance().release();
                if (errorCode == 0) {
                    logoutAndClearToken();
                    navigateToLogin();
                } else if (errorCode == -1) {
                    navigateToLogin();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/user-client-infos")) {

        }
    }
}
