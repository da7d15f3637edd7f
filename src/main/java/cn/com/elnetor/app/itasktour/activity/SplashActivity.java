/*
 * Launch screen that gates the app on a one-time consent dialog, then sends the user either to the
 * main screen or to the login chooser. On first run the dialog, which links to three policy pages,
 * must be agreed to before SDKs are initialised and initView starts the sync service and splash
 * animation; refusing ends the process. After the animation, goNext runs checkVersionAndNavigate.
 * That method sends the user to login when the stored version code is missing or differs, opens
 * the main screen when already logged in, and otherwise checks a saved token with an account
 * request. The request ends in onSuccess or onError, which choose between openMainScreen and the
 * login chooser.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.account.UserAgreementActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.service.MessageSyncService;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import com.blankj.utilcode.util.SpanUtils;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.FrameAnimator;
import cn.com.elnetor.app.itasktour.view.PopupUtils;

import com.blankj.utilcode.util.SPUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.lxj.xpopup.core.BasePopupView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;
import app.net.HttpRequestHelper;

public class SplashActivity extends BaseActivity {

    private TextView companyView;
    private TextView appNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).fitsSystemWindows(true).init();

        // The consent flag lives in its own private preferences file. An absent flag reads as
        // false, so a fresh install shows the dialog.
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // 检查值是否存在
        boolean isPrimaryDialog = prefs.getBoolean("IS_SHOW_PRIMARY_DIALOG", false);
        if (!isPrimaryDialog) {
            // Everything else on this path waits for the user: neither initSdks nor initView runs
            // until Agree is tapped.
            BasePopupView basePopupView = PopupUtils.showPrimaryBtn(this, "欢迎使用爱闯闯！");
            TextView tvRefuse = (TextView) basePopupView.getPopupContentView().findViewById(R.id.tv_refuse);
            TextView tvAgree = (TextView) basePopupView.getPopupContentView().findViewById(R.id.tv_agree);
            TextView tvContent = (TextView) basePopupView.getPopupContentView().findViewById(R.id.tv_primary_content);
            // Each setClickSpan applies to the text appended just before it. The three bracketed
            // titles therefore become links that open UserAgreementActivity with policy_type
            // userAgreement, privacyClause or childrenPrivacyClause, drawn in a fixed blue without
            // underline.
            SpanUtils.with(tvContent).
                    append("欢迎使用爱闯闯！爱闯闯作为一个户外活动工具，为了活动顺利进行，我们将收集您的：设备号、蓝牙、地理位置信息。详见").
                    append("《服务协议》").
                    setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            Intent intent = new Intent(SplashActivity.this, UserAgreementActivity.class);
                            intent.putExtra("policy_type", "userAgreement");
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(0xFF3BAAFF);
                            ds.setUnderlineText(false);
                        }
                    }).
                    append("、").
                    append("《隐私政策》").
                    setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            Intent intent = new Intent(SplashActivity.this, UserAgreementActivity.class);
                            intent.putExtra("policy_type", "privacyClause");
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(0xFF3BAAFF);
                            ds.setUnderlineText(false);
                        }
                    }).
                    append("和").
                    append("《儿童隐私保护声明》").
                    setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            Intent intent = new Intent(SplashActivity.this, UserAgreementActivity.class);
                            intent.putExtra("policy_type", "childrenPrivacyClause");
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(0xFF3BAAFF);
                            ds.setUnderlineText(false);
                        }
                    }).
                    append("。请您务必阅读，点击“同意”表示您同意上述协议内相关条款，开始接受我们的服务。").
                    create();
            // Refusing dismisses the dialog and then terminates the whole process with
            // System.exit(0), not just this activity.
            tvRefuse.setOnClickListener(v -> {
                dismissAndExit(basePopupView, v);
            });
            tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs initSdks before initView. It then persists the flag with commit, which
                    // writes synchronously, so later launches take the else branch and skip the
                    // dialog.
                    basePopupView.dismiss();
                    TasktourApplication.getInstance().initSdks();
                    initView();
                    // 设置标志状态
                    SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("IS_SHOW_PRIMARY_DIALOG", true);
                    editor.commit();
                    // Calls onResume directly even though the activity is already resumed,
                    // repeating whatever the base class does there now that consent has been
                    // given.
                    onResume();

                }
            });

        } else {
            initView();
        }
    }

    private static void dismissAndExit(BasePopupView basePopupView, View v) {
        basePopupView.dismiss();
        System.exit(0);
    }


    private String messageLogPath = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + Environment.DIRECTORY_DCIM + File.separator + "iTasktour_Message" + File.separator + "message.log"; // 日志存放目录


    @Override
    protected void onPermissonResult(boolean isVerify) {
        // 权限检测回显
        super.onPermissonResult(isVerify);
        // A permission result from the base class also leads into the version and login check,
        // separately from the call that goNext makes after the splash animation.
        checkVersionAndNavigate();
    }


    private void goNext() {
        checkVersionAndNavigate();
    }


    /**
     * Marks the shared AppConfig as logged in (loginState 1) before leaving. When this activity
     * was launched through a url scheme, its data Uri is copied onto the MainActivity intent so
     * the main screen receives it.
     */
    private void openMainScreen() {
        AppConfig.getInstance().loginState = 1;
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        Intent i = new Intent(this, MainActivity.class);
        if (scheme != null) {
            // scheme 方式跳转时，把数据带到主页
            i.setData(intent.getData());
        }
        startActivity(i);
        // The socket is connected only when msgService is present. finish then removes the splash
        // from the back stack.
        if (msgService != null) msgService.connectSocket();
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Runs only after consent. It starts MessageSyncService and then swaps in the splash layout;
     * the views must be bound here before the animation callbacks use appNameView and companyView.
     */
    private void initView() {
        Intent intent = new Intent(this, MessageSyncService.class);
        this.startService(intent);

        SoundManager.getInstance(this);
        setContentView(R.layout.activity_splash);
        ImageView initImage = (ImageView) findViewById(R.id.init);
        companyView = (TextView) findViewById(R.id.tv_company);
        appNameView = (TextView) findViewById(R.id.tv_app_name);

        // The first Runnable is empty. The second plays the intro animation, replaces the frames
        // with the static logo and, 500 ms later, calls goNext through appNameView's postDelayed.
        FrameAnimator.animateResource(R.drawable.splash_anim, initImage,
                new Runnable() {
                    @Override
                    public void run() {
                    }

                },
                new Runnable() {
                    @Override
                    public void run() {
                        startIntroAnimation();
                        CommonUtil.showLocalImage(SplashActivity.this, initImage, R.drawable.logo_61);
                        try {
                            appNameView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    goNext();
                                }
                            }, 500);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

    }

    /**
     * appNameView fades from alpha 0 to 1 over 500 ms and keeps the final state because of
     * setFillAfter.
     */
    private void startIntroAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setFillAfter(true);
        appNameView.startAnimation(alphaAnimation);
        appNameView.setVisibility(View.VISIBLE);

        AlphaAnimation alphaAnimation100 = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation100.setDuration(500);
        alphaAnimation100.setInterpolator(new AccelerateInterpolator());

        // Moves companyView down by 1.5 times its own height while fading it in; for example, a 40
        // px tall view ends 60 px below its layout position. setFillAfter on the set keeps it
        // there once the animation ends.
        TranslateAnimation translationAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.5f);
        translationAnim.setDuration(500);
        translationAnim.setStartOffset(0);
        translationAnim.setInterpolator(new AccelerateInterpolator());
        AnimationSet rotationaAnimSet = new AnimationSet(true);
        rotationaAnimSet.addAnimation(translationAnim);
        rotationaAnimSet.addAnimation(alphaAnimation100);
        rotationaAnimSet.setDuration(500);
        rotationaAnimSet.setFillAfter(true);
        companyView.startAnimation(rotationaAnimSet);
        companyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(String responseDesc, String url, int reqOrRespCode) {
        super.onSuccess(responseDesc, url, reqOrRespCode);
        // Responses are routed by url prefix. The account request comes from
        // checkVersionAndNavigate when only a token is stored, and a user-client-infos response
        // goes straight to the main screen.
        if (url.startsWith("api/mobile/account")) {
            com.blankj.utilcode.util.LogUtils.e(responseDesc);
            try {
                JSONObject result = new JSONObject(responseDesc);
                // No errorCode means the account is valid, so open the main screen. An errorCode
                // of -1 logs out and goes to login. Any other errorCode, or unparsable JSON,
                // goes to login.
                if (result.has("errorCode")) {
                    if (result.optInt("errorCode") == -1) {
                        logoutAndClearToken();
                    }
                    Intent intent = new Intent(this, ChoseLoginActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
                } else {
                    openMainScreen();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Intent intent = new Intent(this, ChoseLoginActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
            }
        } else if (url.startsWith("api/mobile/user-client-infos")) {
            openMainScreen();
        }
    }

    @Override
    public void onError(String errorInfo, String url, int reqOrRespCode) {
        super.onError(errorInfo, url, reqOrRespCode);
        // Any failed request, whatever its url, ends here. The callback switches to the UI thread
        // before starting the login chooser and closing the splash.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, ChoseLoginActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
            }
        });
    }


    /**
     * 0 is the default when no version code is stored. Example: stored 12 and installed 13 means
     * the token is cleared, the login chooser opens and 13 is saved, so the next launch passes
     * this check. Both branches return, so the login-state logic below runs only when the versions
     * match.
     */
    private void checkVersionAndNavigate() {
        int versionCode = com.blankj.utilcode.util.AppUtils.getAppVersionCode();
        int localSaveVersion = SPUtils.getInstance("VERSION_CODE").getInt("VERSION_CODE", 0);
        if (localSaveVersion == 0) {
            logoutAndClearToken();
            Intent intent = new Intent(this, ChoseLoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
            SPUtils.getInstance("VERSION_CODE").put("VERSION_CODE", com.blankj.utilcode.util.AppUtils.getAppVersionCode());
            finish();
            return;
        } else if (versionCode != localSaveVersion) {
            logoutAndClearToken();
            Intent intent = new Intent(this, ChoseLoginActivity.class);
            startActivity(intent);
            SPUtils.getInstance("VERSION_CODE").put("VERSION_CODE", com.blankj.utilcode.util.AppUtils.getAppVersionCode());
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
            finish();
            return;
        }
        if (CommonUtil.isLogin()) {// 已登录进入首页
            openMainScreen();
        } else {
            // 未登录，判断有无过token
            String token = CommonUtil.getToken();
            if (!StringUtils.isEmpty(token)) {
                HttpRequestHelper.getInstance().getAccount(this);
            } else {
                // With no token at all, logoutAndClearToken runs before the login chooser opens,
                // as it does in the other paths that lead to login.
                logoutAndClearToken();
                Intent intent = new Intent(this, ChoseLoginActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
            }
        }
    }
}
