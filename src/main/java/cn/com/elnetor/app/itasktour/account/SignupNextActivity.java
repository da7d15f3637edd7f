/*
 * Second sign-up step: it takes nickname and password on screen and reads phone, SMS code and
 * session id from the SIGNUP_NEXT_BUNDLE bundle in the launching intent, then sends the same
 * registerApp request as SignupActivity. Its reply handling matches SignupActivity's: it saves the
 * account and opens login on success. The class also owns the static captcha start and offsets,
 * which SignupActivity writes from image-captcha responses and reads when requesting SMS codes.
 * Those values are shared by every instance for the life of the process.
 */
package cn.com.elnetor.app.itasktour.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.util.SpManager;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;

public class SignupNextActivity extends BaseActivity {
    private View confirmView;
    private EditText nicknameEdit;
    private EditText pwdEdit;
    private Context context;

    /**
     * Written by SignupActivity from each image-captcha response and read when it requests an SMS
     * code. The four offsets mean the array sent has five entries.
     */
    public static int captchaStart = 0;
    public static int[] captchaOffsets = {0, 0, 0, 0};

    private void initView() {
        BackTopTitleView titleView = findViewById(R.id.back_signupnext);
        titleView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                // Back starts a new SignupActivity instead of returning to an earlier one. That
                // screen's onCreate then loads a new captcha.
                startActivity(new Intent(SignupNextActivity.this, SignupActivity.class));
                finish();
            }
        });
        nicknameEdit = findViewById(R.id.et_nickname);
        pwdEdit = findViewById(R.id.et_pwd);
        confirmView = findViewById(R.id.view_signup_next_confirm);
        // Confirm is enabled from the start; all checks happen in submitRegistration.
        confirmView.setEnabled(true);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRegistration();
            }
        });
        nicknameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 13) {
                    ToastUtil.show(getString(R.string.already_most_letter));
                }
            }
        });
    }

    private void submitRegistration() {
        // Requires the launching intent to carry the SIGNUP_NEXT_BUNDLE bundle. Without extras or
        // without the bundle, these calls throw NullPointerException.
        String phone = getIntent().getExtras().getBundle("SIGNUP_NEXT_BUNDLE").getString("SIGNUP_PHONE");
        String verificationCode = getIntent().getExtras().getBundle("SIGNUP_NEXT_BUNDLE").getString("SIGNUP_VERIFICATION_CODE");
        String sessionId = getIntent().getExtras().getBundle("SIGNUP_NEXT_BUNDLE").getString("SIGNUP_SESSION_ID");

        String nickname = nicknameEdit.getText().toString().trim();
        // An empty nickname stops submission with a toast.
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.show(getString(R.string.invalid_phone));
            return;
        }

        String pwd = pwdEdit.getText().toString().trim();
        // Same rule as the first screen: the trimmed password needs at least 4 characters.
        if (TextUtils.isEmpty(pwd) || pwd.length() < 4) {
            ToastUtil.show(getString(R.string.the_pwd_is_too_short));
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("login", phone);
            object.put("password", pwd);
            object.put("validationCode", verificationCode);
            object.put("sessionId", sessionId);
            object.put("firstName", nickname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is handled in onSuccess under the api/mobile/registerApp prefix.
        HttpRequestHelper.getInstance().registerApp(object, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signupnext);
        context = this;
        initView();
    }

    @Override
    public void onRequest(String url, boolean isCache, boolean isChildUrl) {
        super.onRequest(url, isCache, isChildUrl);
    }

    @Override
    public void onSuccess(String data, String url, int id) {
        super.onSuccess(data, url, id);

        // These reads run for every response before the URL check, so the bundle requirement
        // applies here as well.
        String phone = getIntent().getExtras().getBundle("SIGNUP_NEXT_BUNDLE").getString("SIGNUP_PHONE");
        String pwd = pwdEdit.getText().toString().trim();

        try {

            if (url.startsWith("api/mobile/registerApp")) {
                JSONObject obj = new JSONObject(data);
                // A missing errorCode reads as 0 and takes the success path. Codes other than 0, 8
                // and -1 give no message.
                int errorCode = obj.optInt("errorCode");
                if (errorCode == 8) {
                    ToastUtil.show("用户已注册，请尝试登陆！");
                } else if (errorCode == -1) {
                    String message = obj.optString("message", "验证码错误");
                    ToastUtil.show(message);
                }

                if (errorCode == 0) {
                    // Saves the phone from the intent and a non-empty password, then opens login
                    // and finishes this screen.
                    SpManager.getInstance().saveUserString("setting_account", phone);
                    if (!TextUtils.isEmpty(pwd)) {
                        SpManager.getInstance().saveUserString("pwd", pwd);
                    }
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, String onUrl, int id) {
        super.onError(error, onUrl, id);
    }

    /**
     * 键盘隐藏
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN touches that no child view consumed hide the keyboard of the focused view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
                hideKeyBoard(this.getCurrentFocus().getWindowToken());
            }
        }
        return super.onTouchEvent(event);
    }
}
