/*
 * Drives the phone login screen: it collects an account and password, requires the agreement
 * checkbox before sending a login request, and reacts to the server's answers. initViews looks up
 * the widgets, fills the saved account and builds the agreement links, then initListeners attaches
 * this activity as click, focus and layout listener. A confirmed login goes through submitLogin to
 * HttpRequestHelper, and results come back through onSuccess and onError keyed by command name. A
 * global layout listener shrinks the logo while the soft keyboard is open and grows it back when
 * the keyboard closes; the logo's tag marks the shrunk state between calls.
 */
package cn.com.elnetor.app.itasktour.account;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import com.blankj.utilcode.util.SpanUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.SpManager;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.LoginPopupUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.blankj.utilcode.util.LogUtils;
import com.gyf.immersionbar.ImmersionBar;

import app.net.HttpRequestHelper;

/**
 * Acts as its own listener for clicks, focus changes and layout passes, so each callback below
 * switches on the view id or inspects shared fields rather than using separate listener objects.
 */
public class LoginActivity extends BaseActivity implements View.OnFocusChangeListener, ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {
    private EditText nicknameEditText, passwordEditText;
    private RelativeLayout forgetPwdLayout;
    private ImageView logoImageView;
    /**
     * Logo size recorded just before the keyboard shrink animation starts; the grow-back animation
     * scales from these values, so they must be set before the tag is cleared.
     */
    private int logoHeight;
    private int logoWidth;
    private ImageView confirmImageView;
    private TextView signupTextView,
            forgetPwdTextView;
    private ImageView pwdShowImageView;
    private ImageView wxLoginImageView;
    /**
     * Means "the next tap on the eye icon will reveal the password", not the current state: it
     * starts true while the field is masked and the hidden_code icon is shown.
     */
    private boolean passwordVisible = true;
    private RelativeLayout rootLayout;
    private CheckBox agreeCheckBox;
    private TextView privacyTextView;

    /**
     * 初始化点击事件
     */
    private void initListeners() {
        // Must run after initViews, because every field used here is assigned there and would
        // still be null otherwise.
        confirmImageView.setOnClickListener(this);
        //forgetPwd
        forgetPwdTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        forgetPwdTextView.setClickable(true);
        forgetPwdTextView.setOnClickListener(this);
        //显示隐藏密码
        pwdShowImageView.setOnClickListener(this);

        nicknameEditText.setOnClickListener(this);
        passwordEditText.setOnClickListener(this);
        findViewById(R.id.signup_tv).setOnClickListener(this);
        nicknameEditText.setOnFocusChangeListener(this);
        passwordEditText.setOnFocusChangeListener(this);
        // Listens on the forget-password layout only to learn about whole-window layout changes
        // such as the keyboard appearing; onDestroy removes this same registration.
        forgetPwdLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * 初始化view
     */
    private void initViews() {
        rootLayout = findViewById(R.id.ll);
        agreeCheckBox = findViewById(R.id.checkBox);
        // Forces the agreement box unchecked on every creation, so the confirm button first shows
        // the agreement popup until the user ticks it.
        agreeCheckBox.setChecked(false);
        nicknameEditText = findViewById(R.id.nickname_et);
        passwordEditText = findViewById(R.id.password_et);
        forgetPwdLayout = findViewById(R.id.forget_pwd_rl);
        logoImageView = findViewById(R.id.longin_logo);
        //checkbox confirm
        confirmImageView = findViewById(R.id.view_login_confirm);
        //signup|forgetPwd
        signupTextView = findViewById(R.id.signup_tv);
        forgetPwdTextView = findViewById(R.id.forget_pwd_tv);

        pwdShowImageView = findViewById(R.id.pwd_show);
        wxLoginImageView = findViewById(R.id.wx_login);
        findViewById(R.id.rl_login_bg_big);

        BackTopTitleView backTopTitleView = findViewById(R.id.view_login_topbar);
        privacyTextView = findViewById(R.id.tv_privacy_items);

        // Starts with the hidden icon to match the masked field and the initial true value of
        // passwordVisible.
        CommonUtil.showLocalImage(this, pwdShowImageView, R.mipmap.hidden_code);
        backTopTitleView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                LoginActivity.this.finish();
            }
        });
        // The title bar's right action leaves login for signup and finishes this page, the same
        // path as the signup_tv click.
        backTopTitleView.setRightClickListener(new BackTopTitleView.RightClickListener() {
            @Override
            public void onRightClick(View view) {
                Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        TextView tv = findViewById(R.id.userAgreement);
        // Builds one line of text with three clickable spans; each opens UserAgreementActivity
        // with a different policy_type extra, so the target page decides which text to show from
        // that key.
        SpanUtils.with(tv).append("已同意").append("《用户协议》").setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(LoginActivity.this, UserAgreementActivity.class);
                intent.putExtra("policy_type", "userAgreement");
                LoginActivity.this.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws each link in a fixed teal colour without the default underline.
                ds.setColor(0xFF50E3C2);
                ds.setUnderlineText(false);
            }
        }).append("、").append("《隐私条款》").setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(LoginActivity.this, UserAgreementActivity.class);
                intent.putExtra("policy_type", "privacyClause");
                LoginActivity.this.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(0xFF50E3C2);
                ds.setUnderlineText(false);
            }
        }).append("和").append("《儿童隐私保护声明》").setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(LoginActivity.this, UserAgreementActivity.class);
                intent.putExtra("policy_type", "childrenPrivacyClause");
                LoginActivity.this.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(0xFF50E3C2);
                ds.setUnderlineText(false);
            }
        }).create();

        SpManager.getInstance().getUserString("pwd");
        String account = SpManager.getInstance().getUserString("setting_account");
        CommonUtil.getToken();
        // Only fills the account field when a saved value exists, leaving the layout's hint
        // visible on a first run.
        if (account != null) {
            nicknameEditText.setText(account);
        }
    }


    /**
     * Trims both inputs before checking, so an account made only of spaces counts as empty and
     * shows the phone-number toast without any request.
     */
    private void submitLogin() {
        final String account = nicknameEditText.getText().toString().trim();
        final String pwd = passwordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(getString(R.string.pls_input_phonenubmer_hint));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show(getString(R.string.pls_input_pwd_bind));
            return;

        }
        // The token from CommonUtil is sent along with the credentials; this activity is passed as
        // the receiver of the response.
        String t = CommonUtil.getToken();
        HttpRequestHelper.getInstance().login(account, pwd, t, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id because one listener serves several views; ids not registered in
        // initListeners fall through to default.
        switch (view.getId()) {
            //关闭登录页
            case R.id.cancel_login_iv:
                finish();
                break;
            //跳转忘记密码
            case R.id.forget_pwd_tv:
                ForgetPwdActivity.start(this);
                break;
            case R.id.signup_tv:
                Intent intent = new Intent(this, SignupActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            //显示隐藏密码
            case R.id.pwd_show:
                // Applies the current flag and then flips it: the first tap passes true, showing
                // plain text and the show_code icon, and leaves false so the next tap masks again.
                setPasswordVisible(passwordVisible);
                passwordVisible = !passwordVisible;
                break;
            case R.id.view_login_confirm:
                // Login is blocked until the agreement box is ticked; the popup is anchored to the
                // checkbox inside the root layout and the request is not sent.
                if (!agreeCheckBox.isChecked()) {
                    LoginPopupUtils.show(this, agreeCheckBox, rootLayout);
                    return;
                }
                submitLogin();
                break;
            case R.id.nickname_et:
                // Clearing and re-requesting focus on tap makes the field focusable in touch mode,
                // which fires onFocusChange and moves the activated highlight to it.
                nicknameEditText.clearFocus();
                nicknameEditText.setFocusableInTouchMode(true);
                nicknameEditText.requestFocus();

                break;
            case R.id.password_et:
                passwordEditText.clearFocus();
                passwordEditText.setFocusableInTouchMode(true);
                passwordEditText.requestFocus();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ImmersionBar.with(this)
                .statusBarColor(R.color.main_bg_black)
                .transparentStatusBar()
                .init();
        // Views must be looked up before listeners are attached, so this order matters.
        initViews();
        initListeners();
        String account = SpManager.getInstance().getUserString("setting_account");
        nicknameEditText.setText(account);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard from whichever view still holds focus, using its window token, before
        // the window goes away.
        if (getCurrentFocus() != null) {
            hideKeyBoard(getCurrentFocus().getWindowToken());
        }
        // Removes the layout listener added in initListeners so the tree observer no longer calls
        // back into this finished activity.
        forgetPwdLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        LoginPopupUtils.dismissPopup();
    }

    @Override
    public void onError(final String s, String cmd, int stepId) {
        super.onError(s, cmd, stepId);
        // Only the login command is handled here: the message is shown and the wait dialog hidden
        // on the UI thread, since the callback may arrive on another thread.
        if (cmd.equals("api/mobile/login")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ToastUtil.show(s);

                    hideWaitDialog();
                }
            });
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the two edit texts register this listener, so the default branch stands for the
        // password field; gaining focus activates that field and deactivates the other.
        switch (v.getId()) {
            case R.id.nickname_et:
                if (hasFocus) {
                    nicknameEditText.setActivated(true);
                    passwordEditText.setActivated(false);
                }
                break;
            default:
                if (hasFocus) {
                    passwordEditText.setActivated(true);
                    nicknameEditText.setActivated(false);
                }
                break;
        }
    }

    @Override
    public void onGlobalLayout() {
        final ImageView logo = logoImageView;
        Rect r = new Rect();
        // The visible frame's bottom shrinks while the keyboard covers the window, so root height
        // minus r.bottom approximates the keyboard height, for example 1920 minus 1200 gives 720.
        forgetPwdLayout.getWindowVisibleDisplayFrame(r);
        //根视图的高度
        int screenHeight = forgetPwdLayout.getRootView().getHeight();
        int heightDifference = screenHeight = screenHeight - r.bottom;
        //heightDifference即为虚拟键盘高度，通过heightDifference是否大于0来判断软键盘的开启关闭状态
        if (heightDifference > 0 && logo.getTag() == null) {
            //软键盘打开
            final int width = logo.getWidth();
            final int height = logo.getHeight();
            //记录原始高度
            logoHeight = height;
            logoWidth = width;
            ValueAnimator va;
            // Setting the tag marks the logo as shrunk so later passes with the keyboard still
            // open skip this branch.
            logo.setTag(true);
            // Scales the logo from full size to 60 percent over 200 ms; a 300 by 300 logo ends at
            // 180 by 180.
            va = ValueAnimator.ofFloat(1f, 0.6f);
            va.setDuration(200).setInterpolator(new DecelerateInterpolator());
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    final float currentValue = (float) animation.getAnimatedValue();
                    final ViewGroup.LayoutParams params = logo.getLayoutParams();

                    // Each frame rewrites the layout params from the captured start size times the
                    // current fraction, then requestLayout applies them.
                    params.height = (int) (height * currentValue);
                    params.width = (int) (width * currentValue);

                    logo.requestLayout();

                }
            });
            if (va.isRunning()) {
                va.cancel();
            }
            va.start();
        } else if (heightDifference == 0 && logo.getTag() != null) {
            //软键盘收起
            final int height = logoHeight;
            final int width = logoWidth;
            ValueAnimator va;
            logo.setTag(null);
            // Runs from 0.6 to 1 of the recorded original size, so the 180 by 180 logo in the
            // example returns to 300 by 300.
            va = ValueAnimator.ofFloat(0.6f, 1f);
            va.setDuration(200).setInterpolator(new DecelerateInterpolator());
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    final float currentValue = (float) animation.getAnimatedValue();
                    final ViewGroup.LayoutParams params = logo.getLayoutParams();
                    params.height = (int) (height * currentValue);
                    params.width = (int) (width * currentValue);
                    logo.requestLayout();
                }
            });
            if (va.isRunning()) {
                va.cancel();
            }
            va.start();
        }


    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        //如果是登录状态，直接关闭登陆页
        if (CommonUtil.isLogin()) {
            finish();
        }
        // Both the focused view and its window token are checked before hiding the keyboard, since
        // either can be missing while resuming.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            hideKeyBoard(getCurrentFocus().getWindowToken());
        }
    }

    @Override
    public void onSuccess(String data, String command, int stepId) {
        super.onSuccess(data, command, stepId);
        if (command.equals("api/mobile/testLogin")) {
            passwordEditText.getText().toString().equals("");
        } else if (command.equals("api/mobile/user-client-infos")) {
            String account;
            String pwd;

            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            if (msgService != null) {
                msgService.connectSocket();
            }
            final CloudPushService pushService = PushServiceFactory.getCloudPushService();
            pushService.turnOnPushChannel(new CommonCallback() {
                @Override
                public void onSuccess(String response) {

                    // After the push channel opens, the device id is bound as a tag of type 1;
                    // both outcomes are only logged.
                    pushService.bindTag(1, new String[]{pushService.getDeviceId()}, null, new CommonCallback() {
                        @Override
                        public void onSuccess(String response) {
                            LogUtils.e(response);
                        }

                        @Override
                        public void onFailed(String code, String message) {
                            LogUtils.e(code + "\n" + message);
                        }
                    });
                }

                @Override
                public void onFailed(String errorCode, String errorMsg) {
                }
            });
            // The fields are still readable after finish, which only schedules destruction, so the
            // account, password and login type saved below come from what the user typed.
            finish();
            account = nicknameEditText.getText().toString().trim();
            pwd = passwordEditText.getText().toString().trim();
            SpManager.getInstance().saveUserString("pwd", pwd);
            SpManager.getInstance().saveUserString("setting_account", account);
            // Records that the login used the phone form; the saved account is what initViews and
            // onCreate place back into the field next time.
            SpManager.getInstance().saveUserString("login_type", "PHONE");
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press that reaches the activity itself, meaning no child view consumed it, hides
        // the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                hideKeyBoard(getCurrentFocus().getWindowToken());
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Switches both the eye icon and the transformation method; true shows characters in plain
     * text, false masks them with dots.
     */
    public void setPasswordVisible(boolean visible) {
        if (visible) {
            CommonUtil.showLocalImage(this, pwdShowImageView, R.mipmap.show_code);
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            CommonUtil.showLocalImage(this, pwdShowImageView, R.mipmap.hidden_code);
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
