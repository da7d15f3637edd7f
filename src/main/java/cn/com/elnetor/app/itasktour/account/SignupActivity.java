/*
 * Runs a one-screen phone sign-up: it fetches an image captcha on create, collects phone, captcha
 * text, SMS code, nickname and password, requests an SMS code and then submits the registration.
 * Responses return through onSuccess and onError, which dispatch on the request URL prefix. A
 * successful image-captcha response stores verifyId and writes its start and offsets into
 * SignupNextActivity's static captcha fields. The SMS-code request later reads those fields to
 * encode the phone. A successful SMS-code response stores sessionId and starts a countdown, and
 * registration sends that sessionId, so the intended order is image code, then SMS code, then
 * register.
 */
package cn.com.elnetor.app.itasktour.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.CustomBase64Encoder;
import cn.com.elnetor.app.itasktour.util.PhoneCodeMessages;
import cn.com.elnetor.app.itasktour.util.SpManager;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.LoginPopupUtils;

import com.gyf.immersionbar.ImmersionBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;

public class SignupActivity extends BaseActivity {
    private EditText phoneEdit;

    private EditText vcodeEdit;

    private EditText nicknameEdit;

    private EditText pwdEdit;

    private TextView getVcodeButton;

    private EditText picVcodeEdit;

    private ImageView picVcodeImage;

    private View signupConfirmView;

    /**
     * Set from every image-captcha response with code 200, and empty if that response lacks the
     * key. It is null until the first such response and is sent with the SMS-code request.
     */
    private String verifyId;

    /**
     * Set only when the SMS-code response has code 200. Until then it is null, and org.json's put
     * with a null value leaves the sessionId key out of the registration body.
     */
    private String sessionId;

    /**
     * Created in initListeners and cancelled in onDestroy, so onDestroy relies on onCreate having
     * reached initListeners.
     */
    private VcodeCountDownTimer countDownTimer;

    private RelativeLayout rootLayout;

    private CheckBox agreeCheckBox;

    /**
     * Binds the views, starts with the agreement box unchecked and disables both action controls,
     * so only the text watchers can enable them.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.ll);
        agreeCheckBox = findViewById(R.id.checkBox);
        agreeCheckBox.setChecked(false);
        phoneEdit = findViewById(R.id.et_phone);
        vcodeEdit = findViewById(R.id.et_vcode);
        nicknameEdit = findViewById(R.id.et_nickname);
        pwdEdit = findViewById(R.id.et_pwd);
        getVcodeButton = findViewById(R.id.btn_getvcode);
        picVcodeEdit = findViewById(R.id.pic_vcode);
        picVcodeImage = findViewById(R.id.pic_vcode_src);
        signupConfirmView = findViewById(R.id.view_signup_confirm);
        getVcodeButton.setEnabled(false);
        signupConfirmView.setEnabled(false);

        BackTopTitleView title = findViewById(R.id.back_signup);
        title.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                SignupActivity.this.finish();
            }
        });

        // Both policy links open the same activity; only the policy_type extra tells it which text
        // to show.
        findViewById(R.id.userAgreement).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SignupActivity.this, UserAgreementActivity.class);
                        intent.putExtra("policy_type", "userAgreement");
                        SignupActivity.this.startActivity(intent);
                    }
                });

        findViewById(R.id.privacyClause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignupActivity.this, UserAgreementActivity.class);
                intent.putExtra("policy_type", "privacyClause");
                SignupActivity.this.startActivity(intent);
            }
        });

        getVcodeButton.setEnabled(false);
    }

    /**提交注册信息*/
    private void submitSignup() {
        // Without agreement, a popup is shown against the checkbox inside the root layout and no
        // request is sent.
        if (!agreeCheckBox.isChecked()) {
            LoginPopupUtils.show(this,agreeCheckBox,rootLayout);
            return;
        }

        String accountPhone = phoneEdit.getText().toString().trim();
        String verifyCode = vcodeEdit.getText().toString().trim();
        String nickname= nicknameEdit.getText().toString().trim();
        String vcode = vcodeEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();

        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.show(getString(R.string.nick_name_error_message));
            return;
        }

        // The password is trimmed and must be at least 4 characters: "abc" is rejected, while "
        // abcd " passes as "abcd".
        if (TextUtils.isEmpty(pwd) || pwd.length() < 4) {
            ToastUtil.show(getString(R.string.the_pwd_is_too_short));
            return;
        }



        // An empty phone or SMS code returns silently, with no toast.
        if (TextUtils.isEmpty(accountPhone) || TextUtils.isEmpty(verifyCode)) {
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put("login", accountPhone);
            object.put("password", pwd);
            object.put("validationCode", vcode);
            object.put("sessionId", sessionId);
            object.put("firstName", nickname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is handled in onSuccess under the api/mobile/registerApp prefix.
        HttpRequestHelper.getInstance().registerApp(object, this);
    }

    private void initListeners() {
        // The length filter caps the nickname at 13 characters. The watcher below toasts each time
        // an edit leaves the length at exactly 13, including edits that are blocked at the cap.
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

        // Tapping the captcha image reloads it, but only after phone, password and nickname are
        // all filled in.
        picVcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String accountPhone = phoneEdit.getText().toString().trim();
                String pwd = pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(accountPhone) || TextUtils.isEmpty(pwd)) {
                    ToastUtil.show(getString(R.string.pls_input_phone_and_pwd));
                } else {
                    String nickname = nicknameEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(nickname)) {
                        ToastUtil.show(getString(R.string.nick_name_error_message));
                        return;
                    }
                    HttpRequestHelper.getInstance().getImageCode(SignupActivity.this);
                }
            }
        });
        // The phone and captcha fields share one watcher class. It rereads both fields, so the
        // result does not depend on which field changed.
        picVcodeEdit.addTextChangedListener(new InputEnableWatcher());
        phoneEdit.addTextChangedListener(new InputEnableWatcher());
        // The confirm view is enabled only when phone, captcha text and SMS code are all
        // non-empty. Otherwise the get-code button follows phone plus captcha alone. Nickname and
        // password are not checked here; submitSignup checks them.
        vcodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String accountPhone = phoneEdit.getText().toString();
                String picVcode = picVcodeEdit.getText().toString();
                String verifyCode = vcodeEdit.getText().toString();
                if (editable.length() > 0 && !TextUtils.isEmpty(accountPhone) && !TextUtils.isEmpty(picVcode) && !TextUtils.isEmpty(verifyCode)) {
                    getVcodeButton.setEnabled(true);
                    signupConfirmView.setEnabled(true);
                } else {
                    getVcodeButton.setEnabled(!TextUtils.isEmpty(accountPhone) && !TextUtils.isEmpty(picVcode));
                    signupConfirmView.setEnabled(false);
                }
            }
        });

        // 60 s total with 1 s ticks. onTick shows whole seconds by integer division, so 59500 ms
        // remaining shows 59.
        countDownTimer = new VcodeCountDownTimer(60 * 1000, 1 * 1000);
        getVcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String accountPhone = phoneEdit.getText().toString().trim();
                String pwd = pwdEdit.getText().toString().trim();
                String picVcode = picVcodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(accountPhone) || TextUtils.isEmpty(pwd)) {
                    ToastUtil.show(getString(R.string.pls_input_phone_and_pwd));
                } else {
                    String nickname = nicknameEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(nickname)) {
                        ToastUtil.show(getString(R.string.nick_name_error_message));
                        return;
                    }
                    if (TextUtils.isEmpty(picVcode)) {
                        ToastUtil.show(getString(R.string.invalid_pic_code));
                        return;
                    }

                    // The phone bytes are encoded with the start and offsets from the last
                    // image-captcha response. The same values are sent alongside as a JSON array,
                    // start first, for example [7,1,2,3,4] for start 7 and offsets {1,2,3,4}.
                    String objectData = new CustomBase64Encoder(SignupNextActivity.captchaStart,
                            SignupNextActivity.captchaOffsets).encode(accountPhone.getBytes());
                    JSONArray array = new JSONArray();

                    array.put(SignupNextActivity.captchaStart);
                    for (int i = 0; i < SignupNextActivity.captchaOffsets.length; i++) {
                        array.put(SignupNextActivity.captchaOffsets[i]);
                    }
                    // Sends the verifyId of the captcha currently shown. The reply lands in the
                    // api/mobile/getCode branch of onSuccess.
                    HttpRequestHelper.getInstance().getVerifyCode(
                            objectData, array, picVcode, verifyId, SignupActivity.this);
                }
            }
        });

        signupConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSignup();
            }
        });
    }

    /**
     * Keeps the get-code button disabled while counting down. When it finishes, it re-enables the
     * button and loads a new captcha, so the next SMS request carries a fresh verifyId and fresh
     * offsets.
     */
    class VcodeCountDownTimer extends CountDownTimer {

        public VcodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (getVcodeButton != null) {
                getVcodeButton.setText(getString(R.string.get_vcode));
                getVcodeButton.setEnabled(true);
                HttpRequestHelper.getInstance().getImageCode(SignupActivity.this);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The label is the time-limit string followed by the remaining seconds in full-width
            // parentheses.
            getVcodeButton.setText(getString(R.string.vcode_timelimite) + "（" + millisUntilFinished / 1000 + "）");
            getVcodeButton.setEnabled(false);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        ImmersionBar.with(this)
                .statusBarColor(R.color.main_bg_black)
                .transparentStatusBar()
                .init();
        initViews();
        initListeners();
        // Runs after initViews, because the response handler draws into picVcodeImage.
        HttpRequestHelper.getInstance().getImageCode(this);
    }


    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from updating the button after the screen is destroyed.
        countDownTimer.cancel();
        LoginPopupUtils.dismissPopup();
        super.onDestroy();
    }


    @Override
    public void onSuccess(String data, String url, int id) {
        super.onSuccess(data, url, id);
        // A missing code reads as 0 here and is treated as a failure, so nothing is stored and the
        // image is not replaced.
        if (url.startsWith("api/mobile/getImageCode")) {
            try {
                JSONObject obj = new JSONObject(data);
                int code = obj.optInt("code", 0);
                if (code != 200) {
                    ToastUtil.show("网络出问题了");
                    return;
                }
                verifyId = obj.optString("verifyId", "");
                JSONArray array = obj.optJSONArray("offsets");
                if (array != null) {
                    // Index 0 becomes captchaStart and index i becomes captchaOffsets[i-1]. An
                    // array with more than five entries throws ArrayIndexOutOfBoundsException,
                    // which this catch does not handle. A non-integer entry throws JSONException
                    // after the earlier entries are written, and the image is then not shown.
                    for (int i = 0; i < array.length(); i++) {
                        if (i == 0) {
                            SignupNextActivity.captchaStart = array.getInt(i);
                        } else {
                            SignupNextActivity.captchaOffsets[i - 1] = array.getInt(i);
                        }
                    }
                }
                String imageUrl = obj.optString("url", "");
                CommonUtil.showNetImage(SignupActivity.this, picVcodeImage, imageUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/getCode")) {
            try {
                JSONObject obj = new JSONObject(data);
                // A missing code reads as -1, which takes the failure path.
                int code = obj.optInt("code", -1);
                if (code == 200) {
                    countDownTimer.start();
                    sessionId = obj.optString("sessionId", "");
                    ToastUtil.show(getString(R.string.success_get_phone_verify_code));
                } else {
                    // On failure the typed captcha is cleared and a new captcha is loaded, so the
                    // user must answer the new image. The toast text comes from PhoneCodeMessages,
                    // mapped by the server code.
                    picVcodeEdit.setText("");
                    HttpRequestHelper.getInstance().getImageCode(this);
                    ToastUtil.show(getString(PhoneCodeMessages.getErrorMessageRes(code)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("api/mobile/registerApp")) {
            String phone = phoneEdit.getText().toString().trim();
            String pwd = pwdEdit.getText().toString().trim();
            try {
                JSONObject obj = new JSONObject(data);
                // A missing errorCode reads as 0 and so takes the success path.
                int errorCode = obj.optInt("errorCode");

                // Only 8 and -1 produce a message; any other non-zero code ends with no feedback.
                if (errorCode == 8) {
                    ToastUtil.show("用户已注册，请尝试登陆！");
                } else if (errorCode == -1) {
                    String message = obj.optString("message", "验证码错误");
                    ToastUtil.show(message);
                }

                if (errorCode == 0) {
                    // The phone and a non-empty password are saved under the setting_account and
                    // pwd keys, then the login screen replaces this one.
                    SpManager.getInstance().saveUserString("setting_account", phone);
                    if (!TextUtils.isEmpty(pwd)) {
                        SpManager.getInstance().saveUserString("pwd", pwd);
                    }
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String error, String onUrl, int id) {
        super.onError(error, onUrl, id);
        // Registration failures are left to BaseActivity's handling.
        if (onUrl.startsWith("api/mobile/getImageCode")) {
            ToastUtil.show(getString(R.string.error_get_img_verify_code));
        } else if (onUrl.startsWith("api/mobile/getCode")) {
            ToastUtil.show(getString(R.string.error_get_phone_verify_code));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 键盘隐藏
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity, meaning those no child view consumed, hide the keyboard
        // of the currently focused view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
                hideKeyBoard(this.getCurrentFocus().getWindowToken());
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Enables the get-code button only when both the phone and the captcha field have text. The
     * SMS code field has its own watcher.
     */
    public class InputEnableWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String accountPhone = phoneEdit.getText().toString();
            String picVcode = picVcodeEdit.getText().toString();
            if (editable.length() > 0 && !TextUtils.isEmpty(accountPhone) && !TextUtils.isEmpty(picVcode)) {
                getVcodeButton.setEnabled(true);
            } else {
                getVcodeButton.setEnabled(false);
            }
        }
    }
}
