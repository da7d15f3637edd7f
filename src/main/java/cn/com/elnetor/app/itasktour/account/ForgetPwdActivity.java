/*
 * Collects a phone number, new password, image code and SMS code to reset an account password,
 * then logs in with the new credentials. Opening the screen requests an image code; its reply
 * fills verifyId and the offsets, which the SMS-code button uses to encode the phone before asking
 * for a code. A successful SMS-code reply stores sessionId and starts a 60-second countdown, and
 * the confirm button sends the reset only once sessionId is set. Every network reply comes back
 * through onSuccess or onError and is routed by the prefix of its action string.
 */
package cn.com.elnetor.app.itasktour.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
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
import cn.com.elnetor.app.itasktour.util.CustomBase64Encoder;
import cn.com.elnetor.app.itasktour.util.PhoneCodeMessages;
import cn.com.elnetor.app.itasktour.util.SpManager;
import com.blankj.utilcode.util.SpanUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.LoginPopupUtils;

import com.gyf.immersionbar.ImmersionBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;

public class ForgetPwdActivity extends BaseActivity {

    private EditText phoneInput, pwdInput, vcodeInput, picVcodeInput;

    private ImageView pwdToggleIcon, picVcodeImage;

    private TextView vcodeButton;

    private CheckBox agreementCheck;

    /**
     * Created in initListeners and cancelled in onDestroy, so onDestroy relies on initListeners
     * having run in onCreate.
     */
    private VcodeCountDownTimer vcodeTimer;

    private View confirmButton;

    private RelativeLayout rootLayout;

    /**
     * Stays null until a getCode reply with code 200 sets it; the confirm handler does nothing
     * while it is empty.
     */
    private String sessionId = null;

    /**
     * Taken from the latest image-code reply and sent back with the SMS-code request so that
     * request matches the image the user answered.
     */
    private String verifyId;

    /**
     * Index 0 of the server's offsets array; the remaining entries go into offsets.
     */
    public int firstOffset;

    /**
     * Holds entries 1 to 4 of the server's array, so a reply should carry at most five offsets.
     * Entries a shorter reply leaves out keep their previous values, starting at 0.
     */
    public int[] offsets = {0, 0, 0, 0};

    /**
     * True while the password is masked; the toggle passes this value to setPasswordVisible and
     * then flips it.
     */
    private boolean pwdHidden = true;

    private void initViews() {
        rootLayout = findViewById(R.id.ll);
        agreementCheck = findViewById(R.id.checkBox);
        phoneInput = findViewById(R.id.et_forget_phone);
        pwdInput = findViewById(R.id.et_forget_pwd);
        vcodeInput = findViewById(R.id.et_forget_vcode);
        vcodeButton = findViewById(R.id.btn_forget_getvcode);
        confirmButton = findViewById(R.id.view_forget_pwd_confirm);
        picVcodeInput = findViewById(R.id.pic_vcode);
        picVcodeImage = findViewById(R.id.pic_vcode_src);

        pwdToggleIcon = findViewById(R.id.pwd_show);
        CommonUtil.showLocalImage(this, pwdToggleIcon, R.mipmap.hidden_code);

        // Both buttons start disabled and only the text watchers below enable them.
        vcodeButton.setEnabled(false);
        confirmButton.setEnabled(false);

    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ForgetPwdActivity.class);
        // Android requires NEW_TASK when starting an activity from a context that is not an
        // Activity, so callers may pass an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // A slide animation is only possible when the caller is an Activity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
        }
    }

    private void initListeners() {
        BackTopTitleView backTopTitleView = findViewById(R.id.back_forgetpwd);
        backTopTitleView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        TextView userAgreement = (TextView) findViewById(R.id.userAgreement);

        // Builds the agreement line with three clickable spans; each one opens
        // UserAgreementActivity with a different policy_type extra naming the document to show.
        SpanUtils.with(userAgreement).append("已同意")
                .append("《用户协议》")
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Intent intent = new Intent(ForgetPwdActivity.this, UserAgreementActivity.class);
                        intent.putExtra("policy_type", "userAgreement");
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Draws the link in a fixed colour with no underline, instead of the
                        // default link style.
                        ds.setColor(Color.parseColor("#50E3C2"));
                        ds.setUnderlineText(false);
                    }
                })
                .append("、")
                .append("《隐私条款》")
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Intent intent = new Intent(ForgetPwdActivity.this, UserAgreementActivity.class);
                        intent.putExtra("policy_type", "privacyClause");
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(Color.parseColor("#50E3C2"));
                        ds.setUnderlineText(false);
                    }
                })
                .append("和")
                .append("《儿童隐私保护声明》")
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        Intent intent = new Intent(ForgetPwdActivity.this, UserAgreementActivity.class);
                        intent.putExtra("policy_type", "childrenPrivacyClause");
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(Color.parseColor("#50E3C2"));
                        ds.setUnderlineText(false);
                    }
                })
                .create();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String phone = phoneInput.getText().toString();
                String vcode = vcodeInput.getText().toString();
                String pwd = pwdInput.getText().toString();

                // Each check returns after showing a single toast, so the user sees only the first
                // missing field, in the order phone, password, SMS code.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(getString(R.string.invalid_phone));
                    return;
                }

                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.show(getString(R.string.pls_input_phone_and_pwd));
                    return;
                }

                if (TextUtils.isEmpty(vcode)) {
                    ToastUtil.show(getString(R.string.pls_input_vcode_hint));
                    return;
                }

                // An unchecked agreement box shows a popup anchored to the checkbox instead of a
                // toast; onDestroy dismisses that popup.
                if (!agreementCheck.isChecked()) {
                    LoginPopupUtils.show(ForgetPwdActivity.this, agreementCheck, rootLayout);
                    return;
                }

                // Returns silently when no SMS code has been requested successfully yet.
                if (TextUtils.isEmpty(sessionId)) return;

                HttpRequestHelper.getInstance().forgetPassword(pwd, vcode, phone, sessionId, ForgetPwdActivity.this);
            }
        });

        // 60000 ms total with a tick every 1000 ms, so the button counts down one second at a
        // time.
        vcodeTimer = new VcodeCountDownTimer(60000, 1000);

        vcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString();
                pwdInput.getText().toString();
                String imageCode = picVcodeInput.getText().toString();

                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(imageCode)) {
                    ToastUtil.show(getString(R.string.input_img_verify_code));
                    return;
                }

                // Guards against a second tap while a request is pending or the countdown is
                // running, because the button is disabled right after this check.
                if (!vcodeButton.isEnabled()) return;

                // Stays disabled until the countdown's onFinish re-enables it.
                vcodeButton.setEnabled(false);

                // The phone number is encoded with the offsets delivered along with the image code
                CustomBase64Encoder encoder = new CustomBase64Encoder(firstOffset, offsets);
                String encodedPhone = encoder.encode(phone.getBytes());

                // Sends the offsets in the order the encoder received them, firstOffset then the
                // four entries, so each value is at the same index as in the image-code reply.
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(firstOffset);
                for (int i = 0; i < offsets.length; i++) {
                    jsonArray.put(offsets[i]);
                }
                HttpRequestHelper.getInstance().getVerifyCode(encodedPhone, jsonArray, imageCode, verifyId, ForgetPwdActivity.this);
            }
        });


        picVcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh image code is requested only once a phone number has been entered.
                String phone = phoneInput.getText().toString();

                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(getString(R.string.pls_input_phone_and_pwd));
                    return;
                }

                HttpRequestHelper.getInstance().getImageCode(ForgetPwdActivity.this);
            }
        });


        // All three fields share one watcher type. The button state always reflects whichever
        // watcher ran last, so this one and the SMS-code watcher below can leave different states.
        phoneInput.addTextChangedListener(new InputWatcher());
        pwdInput.addTextChangedListener(new InputWatcher());
        picVcodeInput.addTextChangedListener(new InputWatcher());

        vcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String phone = phoneInput.getText().toString();
                String password = pwdInput.getText().toString();
                String imageCode = picVcodeInput.getText().toString();
                String vcode = vcodeInput.getText().toString();
                // Both buttons are enabled only when all four inputs are non-empty. Clearing any
                // one of them through this field disables both.
                if (editable.length() > 0 && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(imageCode) && !TextUtils.isEmpty(vcode)) {
                    vcodeButton.setEnabled(true);
                    confirmButton.setEnabled(true);
                } else {
                    vcodeButton.setEnabled(false);
                    confirmButton.setEnabled(false);
                }
            }
        });

        pwdToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With pwdHidden true, the first tap shows the password and sets pwdHidden to
                // false; the next tap masks it again.
                setPasswordVisible(pwdHidden);
                pwdHidden = !pwdHidden;
            }
        });
    }

    /**
     * Swaps both the toggle icon and the transformation method. HideReturnsTransformationMethod
     * shows plain text and PasswordTransformationMethod masks it.
     */
    public void setPasswordVisible(boolean visible) {
        if (visible) {
            CommonUtil.showLocalImage(this, pwdToggleIcon, R.mipmap.show_code);
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            CommonUtil.showLocalImage(this, pwdToggleIcon, R.mipmap.hidden_code);
            pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);

        // Colours the status bar and makes it transparent so the layout draws beneath it.
        ImmersionBar.with(this)
                .statusBarColor(R.color.main_bg_black)
                .transparentStatusBar()
                .init();

        // Views must be bound before initListeners attaches handlers to them, and the listeners
        // must exist before the image-code reply can arrive.
        initViews();
        initListeners();

        HttpRequestHelper.getInstance().getImageCode(this);
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer keeps onTick and onFinish from updating views or starting requests
        // after the activity is gone.
        vcodeTimer.cancel();
        LoginPopupUtils.dismissPopup();
        super.onDestroy();
    }

    @Override
    public void onError(String msg, String action, int opId) {
        super.onError(msg, action, opId);
        // Matches by prefix, so an action carrying extra path or query text after these paths
        // still maps to its message. Actions not listed get only the base class handling.
        if (action.startsWith("api/mobile/account/forget/password")) {
            ToastUtil.show(getString(R.string.change_pwd_message_fail));
        } else if (action.startsWith("api/mobile/getImageCode")) {
            ToastUtil.show(getString(R.string.error_get_img_verify_code));
        } else if (action.startsWith("api/mobile/getCode")) {
            ToastUtil.show(getString(R.string.error_get_phone_verify_code));
        } else if (action.startsWith("api/mobile/user-client-infos")) {
            ToastUtil.show(getString(R.string.login_error_msg));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSuccess(String retStr, String action, int opId) {
        super.onSuccess(retStr, action, opId);
        if (action.startsWith("api/mobile/account/forget/password")) {
            try {
                JSONObject jsonObject = new JSONObject(retStr);
                // A missing errorCode also reads as 0 through optInt and counts as success.
                if (jsonObject.optInt("errorCode") == 0) {
                    ToastUtil.show(getString(R.string.change_forget_pwd_message));
                    String phone = phoneInput.getText().toString();
                    String password = pwdInput.getText().toString();
                    // Stores the new password and phone before logging in, so the saved account
                    // data already matches the reset.
                    SpManager.getInstance().saveUserString("pwd", password);
                    SpManager.getInstance().saveUserString("setting_account", phone);
                    // Logs in with the new password. A later reply for the user-client-infos
                    // action then opens MainActivity.
                    HttpRequestHelper.getInstance().login(phone, password, null, this);
                } else {
                    ToastUtil.show(jsonObject.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.startsWith("api/mobile/getImageCode")) {
            try {
                JSONObject jsonObject = new JSONObject(retStr);
                // Defaults to 0 when code is absent, so a reply without it is treated as a
                // failure.
                int code = jsonObject.optInt("code", 0);
                if (code != 200) {
                    ToastUtil.show("网络出问题了");
                    return;
                }

                verifyId = jsonObject.optString("verifyId", "");
                JSONArray offsetJsonArray = jsonObject.optJSONArray("offsets");
                if (offsetJsonArray != null) {
                    // For example, offsets [3,1,4,1,5] give firstOffset 3 and offsets {1,4,1,5}.
                    for (int i = 0; i < offsetJsonArray.length(); i++) {
                        if (i == 0) {
                            firstOffset = offsetJsonArray.getInt(i);
                        } else {
                            offsets[i - 1] = offsetJsonArray.getInt(i);
                        }
                    }
                }

                String url = jsonObject.optString("url", "");
                CommonUtil.showNetImage(ForgetPwdActivity.this, picVcodeImage, url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.startsWith("api/mobile/getCode")) {
            try {
                JSONObject jsonObject = new JSONObject(retStr);
                // A failure here clears the typed image code and fetches a new image, so each SMS
                // request uses a freshly issued verifyId.
                int code = jsonObject.optInt("code", -1);
                if (code == 200) {
                    // The countdown starts only after the server accepts the request; the button
                    // stays disabled from the tap until onFinish.
                    vcodeTimer.start();
                    sessionId = jsonObject.optString("sessionId", "");
                    ToastUtil.show(getString(R.string.success_get_phone_verify_code));
                } else {
                    picVcodeInput.setText("");
                    HttpRequestHelper.getInstance().getImageCode(this);
                    // The toast text is looked up from the numeric reply code through
                    // PhoneCodeMessages.
                    ToastUtil.show(getString(PhoneCodeMessages.getErrorMessageRes(code)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.startsWith("api/mobile/user-client-infos")) {
            // CLEAR_TASK together with NEW_TASK removes this screen and everything beneath it, so
            // Back from MainActivity does not return to the reset flow.
            startActivity(new Intent(ForgetPwdActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }

    }


    /**
     * Shows the remaining seconds on the SMS-code button while a code is valid, then restores the
     * button.
     */
    class VcodeCountDownTimer extends CountDownTimer {

        public VcodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        @Override
        public void onFinish() {
            if (vcodeButton != null) {
                vcodeButton.setText(getString(R.string.get_vcode));
                vcodeButton.setEnabled(true);
                // Fetches a new image code when the countdown ends, so a repeat SMS request needs
                // a fresh image answer and verifyId.
                HttpRequestHelper.getInstance().getImageCode(ForgetPwdActivity.this);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            vcodeButton.setEnabled(false);

            if (vcodeButton != null) {
                // Integer division truncates, so a first tick with 59999 ms remaining shows 59.
                vcodeButton.setText(getString(R.string.vcode_timelimite) + "（" + millisUntilFinished / 1000 + "）");
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch on the activity outside any view that consumes it hides the soft keyboard
        // through the base class's hideKeyBoard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                hideKeyBoard(getCurrentFocus().getWindowToken());
            }
        }
        return super.onTouchEvent(event);
    }


    /**
     * Shared watcher for the phone, password and image-code fields. It checks the edited field,
     * the phone and the image code, but not the SMS code.
     */
    public class InputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String phone = phoneInput.getText().toString();
            String imageCode = picVcodeInput.getText().toString();
            // For example, after typing into the password field with phone and image code filled,
            // both buttons become enabled even if the SMS code field is empty.
            if (editable.length() > 0 && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(imageCode)) {
                vcodeButton.setEnabled(true);
                confirmButton.setEnabled(true);
            } else {
                vcodeButton.setEnabled(false);
                confirmButton.setEnabled(false);
            }
        }
    }
}
