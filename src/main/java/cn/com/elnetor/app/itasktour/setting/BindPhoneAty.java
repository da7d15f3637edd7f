/*
 * Binds a phone number to the signed-in account through three requests whose replies all come back
 * to onSuccess or onError and are told apart by method path prefix. A captcha request runs at
 * start and on refresh; its reply sets verifyId, the image and the offsets that build a
 * CustomBase64Encoder for phone and password. The get-code request sends the encoded phone with
 * the typed captcha and verifyId; its success stores sessionId and locks the button for 60
 * seconds. The bind request then sends encoded phone and password, the SMS code and sessionId.
 * Text watchers enable each button once its fields have text.
 */
package cn.com.elnetor.app.itasktour.setting;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.CustomBase64Encoder;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.StateButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;

public class BindPhoneAty extends BaseActivity {

    private EditText phoneEdit;

    private EditText pwdEdit;

    private EditText picVcodeEdit;

    private EditText vcodeEdit;

    private StateButton confirmButton;

    private StateButton getCodeButton;

    /**
     * Created in initView, so it exists by the time onDestroy cancels it; started only by a
     * successful get-code reply.
     */
    private CodeCountDown codeTimer;

    private ImageView picVcodeImage;

    //图形验证码返回的首个偏移量
    private int firstOffset = 0;
    //图形验证码返回的其余偏移量，用于加密
    private int[] offsets = {0, 0, 0, 0};
    //获取验证码session id
    private String sessionId;
    //图形验证码验证id
    private String verifyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending onFinish, which would otherwise request a new captcha and
        // touch views after the screen is gone.
        codeTimer.cancel();
        super.onDestroy();
    }

    //初始化数据
    private void initData() {
        // The reply lands in the final else branch of onSuccess, which fills verifyId, the offsets
        // and the captcha image.
        HttpRequestHelper.getInstance().getImageCode(this);
    }

    //初始化view
    private void initView() {
        phoneEdit = findViewById(R.id.et_phone);
        pwdEdit = findViewById(R.id.et_pwd);
        vcodeEdit = findViewById(R.id.et_vcode);
        getCodeButton = findViewById(R.id.view_get_code);
        confirmButton = findViewById(R.id.btn_confirm);
        picVcodeImage = findViewById(R.id.pic_vcode_src);
        picVcodeEdit = findViewById(R.id.et_pic_vcode);
        picVcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneEdit.getText().toString().trim();
                String pwd = pwdEdit.getText().toString().trim();

                // A new captcha is fetched only when phone and password are both filled; otherwise
                // only a toast appears.
                if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(phone)) {
                    ToastUtil.show(getString(R.string.pls_input_phone_and_pwd));
                    return;
                }
                HttpRequestHelper.getInstance().getImageCode(BindPhoneAty.this);
            }
        });

        BackTopTitleView titleBar = findViewById(R.id.view_change_phone_topbar);
        titleBar.setTitleText(getString(R.string.setting_bind_phone));
        titleBar.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        // 60 000 ms with 1 000 ms ticks; onTick shows millisUntilFinished / 1000, so 59 500 ms
        // remaining displays 59.
        codeTimer = new CodeCountDown(60 * 1000, 1000);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This is the captcha text typed from the image, not the SMS code, and it is sent
                // unencoded next to verifyId.
                String vcode = picVcodeEdit.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();

                // Id list order: firstOffset first, then the four offsets. These are the same
                // values the encoder is built from, so the list must be rebuilt with the same
                // offsets used to encode.
                JSONArray imageIds = new JSONArray();
                imageIds.put(firstOffset);
                // Built from the offsets of the latest captcha reply, so after a refresh the phone
                // is encoded with the new values.
                CustomBase64Encoder encoder = new CustomBase64Encoder(firstOffset, offsets);
                phone = encoder.encode(phone.getBytes());
                for (int i = 0; i < offsets.length; i++) {
                    imageIds.put(offsets[i]);
                }
                if (!TextUtils.isEmpty(phone)) {
                    HttpRequestHelper.getInstance().getVerifyCode(phone, imageIds, vcode, verifyId, BindPhoneAty.this);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitBind();
            }
        });
        phoneEdit.addTextChangedListener(new InputWatcher());
        pwdEdit.addTextChangedListener(new InputWatcher());
        vcodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = phoneEdit.getText().toString();
                String pwd = pwdEdit.getText().toString();
                String code = picVcodeEdit.getText().toString();
                String vcode = vcodeEdit.getText().toString();

                // Confirm needs all four fields filled: phone, password, captcha text and SMS
                // code; s is the SMS code field itself.
                if (s.length() > 0 && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(vcode)) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
        // Phone, password and captcha fields share InputWatcher, which governs only the get-code
        // button.
        picVcodeEdit.addTextChangedListener(new InputWatcher());

        // Both buttons start disabled until the watchers see the required fields filled.
        getCodeButton.setEnabled(false);
        confirmButton.setEnabled(false);
        picVcodeEdit.setSingleLine();
        vcodeEdit.setSingleLine();
    }

    class CodeCountDown extends CountDownTimer {

        public CodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (getCodeButton != null) {
                getCodeButton.setText(getString(R.string.get_vcode));
            }

            // Loads a fresh captcha so that a new image is on screen for the next code request.
            HttpRequestHelper.getInstance().getImageCode(BindPhoneAty.this);

            // Re-enables the button once the minute ends, without rechecking the input fields.
            getCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling on every tick keeps the button locked for the whole minute.
            getCodeButton.setEnabled(false);
            getCodeButton.setText(getString(R.string.vcode_timelimite) + "（" + millisUntilFinished / 1000 + "）");
        }
    }

    public class InputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = phoneEdit.getText().toString();
            String pwd = pwdEdit.getText().toString();
            String code = picVcodeEdit.getText().toString();

            // s is one of the three watched fields, so the get-code button turns on only when
            // phone, password and captcha text are all non-empty.
            if (s.length() > 0 && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(pwd)) {
                getCodeButton.setEnabled(true);
            } else {
                getCodeButton.setEnabled(false);
            }
        }
    }

    //提交绑定
    private void submitBind() {
        String phone = phoneEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();
        String vcode = vcodeEdit.getText().toString().trim();

        JSONArray imageIds = new JSONArray();
        imageIds.put(firstOffset);

        // Phone and password share one encoder built from the current offsets. The id list holds
        // firstOffset and then the four offsets: firstOffset 3 with offsets {1,4,1,5} gives
        // [3,1,4,1,5].
        CustomBase64Encoder encoder = new CustomBase64Encoder(firstOffset, offsets);
        phone = encoder.encode(phone.getBytes());
        pwd = encoder.encode(pwd.getBytes());

        for (int i = 0; i < offsets.length; i++) {
            imageIds.put(offsets[i]);
        }
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {
            ToastUtil.show(getString(R.string.pls_input_phone_and_pwd));
            return;
        }

        if (TextUtils.isEmpty(vcode)) {
            ToastUtil.show(getString(R.string.pls_input_vcode_hint));
            return;
        }

        // vcode goes unencoded; sessionId is the one kept from the last successful get-code reply
        // and stays null until such a reply arrives.
        HttpRequestHelper.getInstance().bindPhone(phone, pwd, vcode, imageIds, sessionId, BindPhoneAty.this);
    }

    @Override
    public void onSuccess(String result, String method, int code) {
        super.onSuccess(result, method, code);
        if (method.startsWith("api/mobile/otherAccount/boundPhone")) {

            try {
                JSONObject object = new JSONObject(result);
                // optInt returns -1 both for an explicit -1 and for a missing errorCode, so either
                // case shows the message and keeps the screen open.
                int err = object.optInt("errorCode", -1);
                if (err == -1) {
                    ToastUtil.show(object.optString("message", ""));
                    return;
                }
                if (object.optInt("errorCode",-1) == -2 ){
                    ToastUtil.show(object.optString("message", ""));
                    return;
                }
                // Any errorCode other than -1 and -2 finishes the screen. The token is stored and
                // the success toast shown only when access_token is non-empty; for example,
                // errorCode 0 with a non-empty token stores it and closes.
                if (!TextUtils.isEmpty(object.optString("access_token"))){
                    CommonUtil.setAccessToken(object.optString("access_token"));
                    ToastUtil.show(getString(R.string.bind_phone_message));
                }
                finish();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (method.startsWith("api/mobile/getCode")) {
            try {
                JSONObject object = new JSONObject(result);
                // Code 200 starts the countdown and keeps sessionId for the bind request; any
                // other code clears the captcha field and loads a new captcha before the error
                // toast.
                if (object.optInt("code",-1) == 200 ) {
                    codeTimer.start();
                    sessionId = object.optString("sessionId","");
                    ToastUtil.show(getString(R.string.success_get_phone_verify_code));
                } else {
                    picVcodeEdit.setText("");
                    HttpRequestHelper.getInstance().getImageCode(this);
                    ToastUtil.show(getString(R.string.vcode_error));
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        } else {
            // Every other method path is handled as the captcha reply, matching the getImageCode
            // requests this screen sends.
            try {
                JSONObject object = new JSONObject(result);
                // optInt defaults to 0 here, so a missing code also counts as failure.
                if (object.optInt("code") != 200) {
                    ToastUtil.show("网络出问题了");
                    return;
                }
                verifyId = object.optString("verifyId", "");
                JSONArray array = object.optJSONArray("offsets");
                if (array != null) {
                    // Entry 0 becomes firstOffset and entries 1 to 4 fill offsets: [3,1,4,1,5]
                    // gives firstOffset 3 and offsets {1,4,1,5}. The four-slot array fits at most
                    // five entries in total, and a shorter reply leaves the later slots with their
                    // previous values.
                    for (int i = 0; i < array.length(); i++) {
                        if (i == 0) {
                            firstOffset = array.getInt(i);
                        } else {
                            offsets[i - 1] = array.getInt(i);
                        }
                    }
                }
                String imageUrl = object.optString("url", "");
                // The image URL comes from the same reply that set verifyId and the offsets, so
                // the shown image matches the values later used for encoding.
                CommonUtil.showNetImage(this, picVcodeImage, imageUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String result, String method, int code) {
        super.onError(result, method, code);
        // Unlike onSuccess, the captcha path is matched explicitly here, and any other path gets
        // no toast.
        if (method.startsWith("api/mobile/otherAccount/boundPhone")) {
            ToastUtil.show(getString(R.string.bind_phone_message_fail));
        } else if (method.startsWith("api/mobile/getCode")) {
            ToastUtil.show(getString(R.string.error_get_phone_verify_code));
        } else if (method.startsWith("api/mobile/getImageCode")) {
            ToastUtil.show(getString(R.string.error_get_img_verify_code));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes reach this method; on a down event, the focused
        // view's window token is handed to hideKeyBoard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                hideKeyBoard(getCurrentFocus().getWindowToken());
            }
        }
        return super.onTouchEvent(event);
    }
}
