/*
 * Login choice screen. The user must tick the agreement box before WeChat login, can switch to
 * phone login, can open the three policy pages, and can long-press an image to choose a server.
 * WeChat login registers a static listener on WXEntryActivity, shows a wait dialog and starts the
 * login helper; success connects the message socket, enables push and opens MainActivity. initView
 * also asks HttpRequestHelper whether this device model is on the blacklist, and onSuccess caches
 * per-feature AR flags in MMKV. A chosen server is written into HttpRequestHelper's static URL
 * fields and saved through SpManager.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.account.LoginActivity;
import cn.com.elnetor.app.itasktour.account.UserAgreementActivity;
import cn.com.elnetor.app.itasktour.service.MessageSyncService;
import cn.com.elnetor.app.itasktour.util.AppConstants;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.SpManager;
import com.blankj.utilcode.util.SpanUtils;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.WeixinLoginHelper;
import cn.com.elnetor.app.itasktour.view.LoginPopupUtils;
import cn.com.elnetor.app.itasktour.view.LongClickImageView;
import cn.com.elnetor.app.itasktour.view.ServerDialog;
import cn.com.elnetor.app.itasktour.wxapi.WXEntryActivity;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.*;
import com.blankj.utilcode.util.DeviceUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mmkv.MMKV;

import app.net.HttpRequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoseLoginActivity extends BaseActivity {

    private CheckBox agreeCheckBox;
    private TextView serverTextView;
    private RelativeLayout rootLayout;

    //启动ChoseLoginActivity
    public static void start(Context context) {
        // NEW_TASK with CLEAR_TASK removes the other activities in the task, so this screen starts
        // fresh. The slide transition is applied only when context is an Activity.
        context.startActivity(new Intent(context, ChoseLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
        }
    }

    private void loginWithWeChat() {
        //成功回调
        WXEntryActivity.setOnWeChatSuccessListener(new WXEntryActivity.OnWeChatSuccessListener() {
            @Override
            public void onLoginSuccess(int httpCode, String jsonData) {
                // httpCode 0 counts as success. The socket connects (when msgService is non-null),
                // push is enabled, and the device ID is bound as a tag. The jump to MainActivity
                // below runs for every httpCode.
                if (httpCode == 0) {
                    if (null != msgService) {
                        msgService.connectSocket();
                    }

                    CloudPushService pushService = PushServiceFactory.getCloudPushService();

                    pushService.turnOnPushChannel(new CommonCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // The tag is bound only once the push channel is on. Its outcome is
                            // only logged, and a failure to turn the channel on is ignored.
                            pushService.bindTag(1, new String[]{pushService.getDeviceId()}, null, new CommonCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    com.blankj.utilcode.util.LogUtils.e(response);
                                }

                                @Override
                                public void onFailed(String errorCode, String errorMessage) {
                                    com.blankj.utilcode.util.LogUtils.e(errorCode + "\n" + errorMessage);
                                }
                            });
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMessage) {

                        }
                    });

                }
                Intent intent = new Intent(ChoseLoginActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                //显示
                startActivity(intent);
                //关闭
                finish();
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
            }

            @Override
            public void onLoginFail(int errorMessage) {
                // The toast appears only for code 0; other codes show nothing.
                if (errorMessage == 0) {
                    ToastUtil.show(getString(R.string.msg_fail_login_wechat));
                }
            }
        });

        //创建一个Dialog
        showWaitDialog(R.string.login_wechat_hint);
        // The wait dialog is hidden in both helper callbacks, apart from the listener above.
        WeixinLoginHelper.with(this).setAppId(AppConstants.WECHAT_APP_ID).login(new WeixinLoginHelper.Callback() {
            @Override
            public void onSuccess() {
                hideWaitDialog();
            }

            @Override
            public void onFailed() {
                hideWaitDialog();
            }
        });
    }

    private void initView() {
        rootLayout = findViewById(R.id.ll);
        serverTextView = findViewById(R.id.serverTv);
        agreeCheckBox = findViewById(R.id.checkBox);
        // Starts unchecked on every onCreate, so the agreement must be ticked again on each visit.
        agreeCheckBox.setChecked(false);

        // The label stays hidden for the normal server, shows a fixed test label for the test
        // server, and shows any other address as it is.
        if (!HttpRequestHelper.baseUrl.equals("https://v3.service.example/")) {
            serverTextView.setVisibility(View.VISIBLE);
            if (HttpRequestHelper.baseUrl.equals("https://deve.service.example/")) {
                serverTextView.setText("当前服务器：测试服");
            } else {
                serverTextView.setText("当前服务器：" + HttpRequestHelper.baseUrl);
            }
        } else {
            serverTextView.setVisibility(View.GONE);
        }

        findViewById(R.id.view_weixin_login_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unticked box shows the prompt popup instead of logging in. After that, login
                // goes ahead only when CommonUtil.isFastClick(500) returns true.
                if (!agreeCheckBox.isChecked()) {
                    LoginPopupUtils.show(ChoseLoginActivity.this, agreeCheckBox, rootLayout);
                    return;
                }
                if (!CommonUtil.isFastClick(500)) {
                    return;
                }
                loginWithWeChat();
            }
        });

        TextView tvNet = findViewById(R.id.userAgreement);
        // One TextView with three clickable spans. Each opens UserAgreementActivity with its own
        // policy_type and is drawn in a fixed colour with no underline.
        SpanUtils.with(tvNet).append("已同意").append("《用户协议》").setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                Intent userIntent = new Intent(ChoseLoginActivity.this, UserAgreementActivity.class);
                userIntent.putExtra("policy_type", "userAgreement");
                startActivity(userIntent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // 不要下划线
                ds.setColor(0xFF50E3C2);
                ds.setUnderlineText(false);
            }
        }).append("、").append("《隐私条款》").setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                Intent userIntent = new Intent(ChoseLoginActivity.this, UserAgreementActivity.class);
                userIntent.putExtra("policy_type", "privacyClause");
                startActivity(userIntent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // 不要下划线
                ds.setColor(0xFF50E3C2);
                ds.setUnderlineText(false);
            }
        }).append("和").append("《儿童隐私保护声明》").setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                Intent userIntent = new Intent(ChoseLoginActivity.this, UserAgreementActivity.class);
                userIntent.putExtra("policy_type", "childrenPrivacyClause");
                startActivity(userIntent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // 不要下划线
                ds.setColor(0xFF50E3C2);
                ds.setUnderlineText(false);
            }
        }).create();

        findViewById(R.id.tv_login_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(ChoseLoginActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        LongClickImageView longClickImageView = findViewById(R.id.iv_go_now);
        // Releasing a long press opens ServerDialog, where a server address is entered.
        longClickImageView.setOnLongClickEndListener(new LongClickImageView.OnLongClickEndListener() {
            @Override
            public void OnLongClickEnd() {

                ServerDialog dialog = new ServerDialog(ChoseLoginActivity.this);
                dialog.setOnDialoglistener(new ServerDialog.OnInputDialogListener() {
                    @Override
                    public void onInput(String url) {
                        // baseUrl is set before the checks, so the second branch's test on baseUrl
                        // compares the same value as url; matching ignores case. Every branch
                        // resets the image and location URLs, and the custom branch uses the same
                        // location URLs as the test branch.
                        HttpRequestHelper.baseUrl = url;

                        if (url.equalsIgnoreCase("https://v3.service.example/")) {
                            serverTextView.setVisibility(View.GONE);
                            ToastUtil.show(getString(R.string.change_server_normal));

                            HttpRequestHelper.imageBaseUrl = "https://image.server.example";
                            HttpRequestHelper.locationSetUrl = "https://lbs.server.example/gaodeapi/setuserlocation";
                            HttpRequestHelper.teamLocationsUrl = "https://lbs.server.example/gaodeapi/getteamuserslocation";
                            HttpRequestHelper.locationSetFallbackUrl = "https://lbs.server.example/gaodeapi/setuserlocation";
                            HttpRequestHelper.teamLocationsFallbackUrl = "https://lbs.server.example/gaodeapi/getteamuserslocation";
                            HttpRequestHelper.teamUserTrackUrl = "https://lbs.server.example/gaodeapi/getteamoneusertrack";
                            HttpRequestHelper.teamUserDistanceUrl = "https://lbs.server.example/gaodeapi/getteamoneuserdistance";
                            // CUSTOMSERVERTYPE records the choice: 1 for the normal branch, 2 for
                            // test, 3 for custom. Only the custom branch also saves the address
                            // under CUSTOMSERVER.
                            SpManager.getInstance().saveSetting("CUSTOMSERVERTYPE", "1");
                        } else if (HttpRequestHelper.baseUrl.equalsIgnoreCase("https://deve.service.example/")) {
                            serverTextView.setVisibility(View.VISIBLE);
                            serverTextView.setText("当前服务器：测试服");

                            HttpRequestHelper.imageBaseUrl = "https://image.server.example";
                            HttpRequestHelper.locationSetUrl = "https://test1.server.example/gaodeapi/setuserlocation";
                            HttpRequestHelper.teamLocationsUrl = "https://test1.server.example/gaodeapi/getteamuserslocation";
                            HttpRequestHelper.locationSetFallbackUrl = "https://test1.server.example/gaodeapi/setuserlocation";
                            HttpRequestHelper.teamLocationsFallbackUrl = "https://test1.server.example/gaodeapi/getteamuserslocation";
                            HttpRequestHelper.teamUserTrackUrl = "https://test1.server.example/gaodeapi/getteamoneusertrack";
                            HttpRequestHelper.teamUserDistanceUrl = "https://test1.server.example/gaodeapi/getteamoneuserdistance";
                            ToastUtil.show(getString(R.string.change_server_test));
                            SpManager.getInstance().saveSetting("CUSTOMSERVERTYPE", "2");
                        } else {
                            serverTextView.setVisibility(View.VISIBLE);
                            serverTextView.setText("当前服务器：" + HttpRequestHelper.baseUrl);

                            HttpRequestHelper.imageBaseUrl = "https://image.server.example";
                            HttpRequestHelper.locationSetUrl = "https://test1.server.example/gaodeapi/setuserlocation";
                            HttpRequestHelper.teamLocationsUrl = "https://test1.server.example/gaodeapi/getteamuserslocation";
                            HttpRequestHelper.locationSetFallbackUrl = "https://test1.server.example/gaodeapi/setuserlocation";
                            HttpRequestHelper.teamLocationsFallbackUrl = "https://test1.server.example/gaodeapi/getteamuserslocation";
                            HttpRequestHelper.teamUserTrackUrl = "https://test1.server.example/gaodeapi/getteamoneusertrack";
                            HttpRequestHelper.teamUserDistanceUrl = "https://test1.server.example/gaodeapi/getteamoneuserdistance";

                            ToastUtil.show(getString(R.string.change_server_custom));
                            SpManager.getInstance().saveSetting("CUSTOMSERVER", url);
                            SpManager.getInstance().saveSetting("CUSTOMSERVERTYPE", "3");
                        }
                    }
                });
                dialog.show();
            }
        });
        // The device is identified by manufacturer and model joined by a space. With this activity
        // as the callback, the reply arrives in onSuccess.
        HttpRequestHelper.getInstance().checkBlacklist(DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_login);
        ImmersionBar.with(this).statusBarColor(R.color.main_bg_black).transparentStatusBar().init();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static listener stops WXEntryActivity from calling into this destroyed
        // activity.
        WXEntryActivity.setOnWeChatSuccessListener(null);
        // 销毁页面时关闭登录弹窗
        LoginPopupUtils.dismissPopup();
    }

    @Override
    public void onError(String message, String relativeUrl, int httpCode) {
        super.onError(message, relativeUrl, httpCode);
        // Only login errors are shown. runOnUiThread puts the toast and the dialog hide on the
        // main thread.
        if (relativeUrl.equals("api/mobile/login")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(message);
                    hideWaitDialog();
                }
            });
        }
    }

    @Override
    public void onSuccess(String jsonString, String relativeUrl, int httpCode) {
        super.onSuccess(jsonString, relativeUrl, httpCode);
        // A user-client-infos reply opens MainActivity in a fresh task, connects the socket when
        // msgService exists, and closes this screen.
        if (relativeUrl.equals("api/mobile/user-client-infos")) {
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

            if (null != msgService) {
                msgService.connectSocket();
            }
            finish();
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
        } else if (relativeUrl.startsWith("api/mobile/inBlacklist")) {
            try {
                JSONObject jb = new JSONObject(jsonString);
                int code = jb.optInt("code");
                // Only code 200 updates the cache. Other codes and malformed JSON leave the stored
                // flags as they were; JSON errors are only printed.
                if (code == 200) {
                    String blacklist = jb.optString("data");

                    String oldList = MMKV.mmkvWithID("ARBlackList").decodeString("ARBlackListData");

                    // When com.blankj.utilcode.util.StringUtils.equals returns false for the stored and new list, the cached
                    // supportARInfo entry is removed.
                    if (!com.blankj.utilcode.util.StringUtils.equals(oldList, blacklist)) {
                        MMKV.mmkvWithID("supportARInfo").remove("supportARInfo");
                    }

                    // Each flag is a case-sensitive substring test. For data "arcore,arengine",
                    // ARCoreBlack and AREngineBlack become true and ARMotionTrackerBlack false. An
                    // empty list sets all three to false.
                    if (!StringUtils.isEmpty(blacklist)) {
                        MMKV.mmkvWithID("ARBlackList").encode("ARCoreBlack", blacklist.contains("arcore"));
                        MMKV.mmkvWithID("ARBlackList").encode("AREngineBlack", blacklist.contains("arengine"));
                        MMKV.mmkvWithID("ARBlackList").encode("ARMotionTrackerBlack", blacklist.contains("armotiontrack"));
                    } else {
                        MMKV.mmkvWithID("ARBlackList").encode("ARCoreBlack", false);
                        MMKV.mmkvWithID("ARBlackList").encode("AREngineBlack", false);
                        MMKV.mmkvWithID("ARBlackList").encode("ARMotionTrackerBlack", false);
                    }
                    // The raw list is stored last, so the next reply is compared against it.
                    MMKV.mmkvWithID("ARBlackList").encode("ARBlackListData", blacklist);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
