/*
 * Screen for moving an account to a new phone number, run as a three-step exchange with the server
 * through HttpRequestHelper, whose replies come back to onSuccess and onError told apart by
 * request URL. On creation an image-code request fetches a picture code, a verifyId and a set of
 * offsets, all kept in fields. The get-code button encodes the old phone with those offsets and
 * asks for an SMS code; a 200 reply stores sessionId and starts the one-minute countdown. The
 * confirm button then sends both phones, the SMS code and that sessionId. Text watchers keep both
 * buttons disabled until the fields they depend on hold text.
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

public class ChangePhoneAty extends BaseActivity {
    private EditText            oldPhoneEdit;
    private EditText            newPhoneEdit;
    private EditText            vcodeEdit;                       // 验证码
    private StateButton         getCodeButton, confirmButton;    // 获取验证码和确认按钮
    private VcodeCountDownTimer countDownTimer;
    /**
     * Set only by a getCode reply with code 200 and passed to the change request; it stays null
     * until such a reply arrives.
     */
    private String              sessionId ;
    private ImageView picVcodeView;//图形验证码
    private EditText picVcodeEdit;
    /**
     * Id from the latest image-code reply, sent back with the get-code request together with the
     * typed picture code.
     */
    private String verifyId;
    /**
     * Overwritten, together with offsets, by each image-code reply that carries an offsets array;
     * until then every value is zero.
     */
    private int firstOffset=0;
    /**
     * Holds elements 1 to 4 of the reply's offsets array; its fixed length of four is also how
     * many values get-code sends after firstOffset.
     */
    private int[] offsets =new int[]{0,0,0,0};

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        // initView runs first because it creates countDownTimer and the views that onSuccess
        // writes to when the image-code reply requested by initData arrives.
        initView();
        initData();
    }

    @Override protected void onDestroy() {
        if (countDownTimer != null) {
            // Cancelling stops ticks that would otherwise keep updating getCodeButton after the
            // screen is gone.
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void submitChange() {
        String newPhone = newPhoneEdit.getText().toString().trim();
        String oldPhone = oldPhoneEdit.getText().toString().trim();
        String vcode = vcodeEdit.getText().toString().trim();

        // An empty old phone ends here silently, without the toast the other two checks show.
        if (TextUtils.isEmpty(oldPhone)) {
            return;
        }
        if (TextUtils.isEmpty(newPhone)) {
            ToastUtil.show(getString(R.string.invalid_phone));
            return;
        }
        if (TextUtils.isEmpty(vcode)) {
            ToastUtil.show(getString(R.string.pls_input_vcode_hint));
            return;
        }
        // The server's answer comes back through onSuccess or onError under the bound/new URL
        // prefix.
        HttpRequestHelper.getInstance()
                .changeBoundPhone(newPhone, vcode,oldPhone,"CHANGE_PHONE",sessionId, this);
    }

    private void initData(){
        HttpRequestHelper.getInstance().getImageCode(this);
    }

    private void initView() {
        oldPhoneEdit = (EditText) findViewById(R.id.tv_old_phone);
        newPhoneEdit = (EditText) findViewById(R.id.et_new_phone);
        vcodeEdit = (EditText) findViewById(R.id.et_vcode);
        getCodeButton = (StateButton) findViewById(R.id.view_get_code);
        confirmButton = (StateButton) findViewById(R.id.btn_confirm);
        picVcodeView = (ImageView) findViewById(R.id.pic_vcode_src);
        picVcodeEdit = (EditText) findViewById(R.id.et_pic_vcode);

        picVcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPhone = oldPhoneEdit.getText().toString().trim();
                String newPhone = newPhoneEdit.getText().toString().trim();
                // The picture is refreshed only when both phone fields hold text; otherwise a
                // toast asks for the number and no request is sent.
                if(TextUtils.isEmpty(oldPhone) || TextUtils.isEmpty(newPhone)){
                    ToastUtil.show(getString(R.string.pls_input_phonenubmer_hint));
                }else {
                    HttpRequestHelper.getInstance().getImageCode(ChangePhoneAty.this);
                }
            }
        });

        BackTopTitleView viewById = findViewById(R.id.view_change_phone_topbar);
        viewById.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                ChangePhoneAty.this.finish();
            }
        });
        // 60 seconds in total with a tick every second; created once here and restarted by each
        // successful getCode reply.
        countDownTimer = new VcodeCountDownTimer(1*60*1000,1000);
        // 获取验证码
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String oldPhone = oldPhoneEdit.getText().toString().trim();
                String picInputCode = picVcodeEdit.getText().toString().trim();
                String newPhone = newPhoneEdit.getText().toString().trim();
                // Sent as firstOffset followed by the four offsets. For example, firstOffset 3 and
                // offsets {1,2,3,4} give [3,1,2,3,4], the values the encoder is built from.
                JSONArray tagOffsets  = new JSONArray();
                tagOffsets.put(firstOffset);
                // The encoder is built from whatever offsets the last image-code reply left, all
                // zero if none has arrived yet.
                String tag = new CustomBase64Encoder(firstOffset, offsets).encode(oldPhone.getBytes());
                for(int i=0;i<offsets.length;i++){
                    tagOffsets.put(offsets[i]);
                }
                // Only the new phone is checked here. start() is called in onSuccess when getCode
                // answers 200.
                if (!TextUtils.isEmpty(newPhone)) {
                    HttpRequestHelper.getInstance().getVerifyCode(tag,tagOffsets,picInputCode,verifyId,ChangePhoneAty.this);
                }
            }
        });

        // 完成修改手机号
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                submitChange();
            }
        });

        oldPhoneEdit.addTextChangedListener(new ButtonEnableWatcher());
        newPhoneEdit.addTextChangedListener(new ButtonEnableWatcher());
        vcodeEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable s) {
                String oldPhone = oldPhoneEdit.getText().toString();
                String newPhone = newPhoneEdit.getText().toString();
                String picInputCode =  picVcodeEdit.getText().toString();
                String vcode =  vcodeEdit.getText().toString();
                // Only edits to the SMS code field run this check; changing the other fields
                // afterwards leaves the confirm button as it was.
                if (s.length() > 0 && !TextUtils.isEmpty(oldPhone) && !TextUtils.isEmpty(newPhone) && !TextUtils.isEmpty(picInputCode)&& !TextUtils.isEmpty(vcode)) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });

        picVcodeEdit.addTextChangedListener(new ButtonEnableWatcher());
        getCodeButton.setEnabled(false);
        confirmButton.setEnabled(false);
        picVcodeEdit.setSingleLine();
        vcodeEdit.setSingleLine();

    }

    /**
     * Drives the countdown label on the get-code button between a successful code request and the
     * end of the minute.
     */
    class VcodeCountDownTimer extends CountDownTimer {
        public VcodeCountDownTimer(long millisecondsInTotal,long millisecondsInYV)
        {
            super(millisecondsInTotal,millisecondsInYV);
        }
        @Override public void onFinish()// 倒计时结束的时候调用
        {
            // Once the minute is over the button is re-enabled whether or not the fields still
            // hold text.
            if (getCodeButton != null) {
                getCodeButton.setText(getString(R.string.get_vcode));
            }
            getCodeButton.setEnabled(true);
        }

        @Override public void onTick(long millisUntilFinished)// 间隔调用
        {
            getCodeButton.setEnabled(false);
            // Shows whole seconds left, truncated, so 59500 ms gives 59. Each tick also disables
            // the button again, undoing any enabling by ButtonEnableWatcher during the countdown.
            getCodeButton.setText(getString(R.string.vcode_timelimite) + "（" + millisUntilFinished / 1000 + "）");
        }
    }

    /**
     * Attached to both phone fields and the picture-code field, so editing any of them re-checks
     * that all three hold text before enabling get-code.
     */
    public class ButtonEnableWatcher implements TextWatcher {

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override public void afterTextChanged(Editable s) {
            String oldPhone = oldPhoneEdit.getText().toString();
            String newPhone = newPhoneEdit.getText().toString();
            String picInputCode =  picVcodeEdit.getText().toString();

            if (s.length() > 0 && !TextUtils.isEmpty(oldPhone) && !TextUtils.isEmpty(newPhone) && !TextUtils.isEmpty(picInputCode)) {
                getCodeButton.setEnabled(true);
            } else {
                getCodeButton.setEnabled(false);
            }
        }
    }

    @Override public void onError(String result, String url, int statusCode) {
        super.onError(result, url, statusCode);

        // Failures under any other URL get only the base class handling.
        if(url.startsWith("api/mobile/account/bound/new")){
            ToastUtil.show(getString(R.string.change_phone_message_fail));
        }else if(url.startsWith("api/mobile/getCode")){
            ToastUtil.show(getString(R.string.error_get_phone_verify_code));
        }else if(url.startsWith("api/mobile/getImageCode")){
            ToastUtil.show(getString(R.string.error_get_img_verify_code));
        }

    }

    @Override public void onSuccess(String result, String url, int statusCode) {
        super.onSuccess(result, url, statusCode);
        if(url.startsWith("api/mobile/account/bound/new")){
            try {
                JSONObject obj = new JSONObject(result);
                // A missing errorCode falls back to -1 and is shown as a failure with the server
                // message, which may be empty.
                int errorCode = obj.optInt("errorCode", -1);
                if (errorCode != 0) {
                    ToastUtil.show(obj.optString("message", ""));
                } else {
                    ToastUtil.show(getString(R.string.change_phone_message));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(url.startsWith("api/mobile/getCode")){
            JSONObject obj;
            try {
                obj = new JSONObject(result);
                // Any code other than 200 is treated as a rejected picture code: the field is
                // cleared and a fresh picture is requested, so the user has to type it again.
                int code =  obj.optInt("code",-1);
                if(code == 200){
                    countDownTimer.start();
                    sessionId =  obj.optString("sessionId","");
                    ToastUtil.show(getString(R.string.success_get_phone_verify_code));
                }else {
                    picVcodeEdit.setText("");
                    HttpRequestHelper.getInstance().getImageCode(this);
                    ToastUtil.show(getString(R.string.vcode_error));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {//图片验证码返回信息
            try {
                JSONObject obj = new JSONObject(result);
                // Every URL not matched above lands here as an image-code reply. A missing code
                // defaults to 0 and so ends with the error toast.
                int code = obj.optInt("code", 0);
                if (code != 200) {
                    ToastUtil.show("网络出问题了");
                    return;
                }
                verifyId = obj.optString("verifyId", "");
                // Element 0 becomes firstOffset and elements 1 onward fill offsets in order: a
                // reply [5,2,7,0,1] gives firstOffset 5 and offsets {2,7,0,1}. A shorter array
                // leaves the later offsets at their previous values.
                JSONArray offs = obj.optJSONArray("offsets");
                if (offs != null) {
                    for (int i = 0; i < offs.length(); i++) {
                        if(i==0){
                            firstOffset = offs.getInt(i);
                        }else {
                            offsets[i - 1] = offs.getInt(i);
                        }
                    }
                }
                String imageUrl = obj.optString("url","");
                // The picture is loaded from the reply's url into the same view the user taps to
                // request a new one.
                CommonUtil.showNetImage(this, picVcodeView, imageUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Touches not consumed by a child view reach the activity; a press then hides the keyboard of
     * whichever view has focus.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                hideKeyBoard(getCurrentFocus().getWindowToken());
            }
        }
        return super.onTouchEvent(event);
    }
}
