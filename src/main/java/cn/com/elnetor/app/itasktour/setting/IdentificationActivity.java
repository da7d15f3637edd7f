/*
 * Lets the user submit a real name and ID card number for identity verification. On start it reads
 * the cached `UserInfoBean`. If an ID card is already stored, the fields are locked and the name
 * is shown masked. Otherwise the confirm button runs `toIdentify`, which checks the input and
 * sends an update request with this activity as callback. `onSuccess` copies the entered values
 * into the cached user info and closes the screen when the server's `errorCode` is 0. The screen
 * also shows a partly clickable notice line and hides the keyboard when the user touches the
 * screen.
 */
package cn.com.elnetor.app.itasktour.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.account.UserAgreementActivity;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.util.IdcardUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.StateButton;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentificationActivity extends BaseActivity {

    private EditText etRealName;
    private EditText etidentificationCode;
    private StateButton btn_identification_confirm;
    private TextView tvInsurance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identification);
        BackTopTitleView mTopbar = (BackTopTitleView) findViewById(R.id.view_identification_topbar);
        mTopbar.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {

            @Override
            public void onBackClick() {
                finish();
            }
        });

        initView();
    }

    private void initView() {
        tvInsurance = (TextView) this.findViewById(R.id.tv_insurance);
        etRealName = (EditText) findViewById(R.id.et_real_name);
        etidentificationCode = (EditText) findViewById(R.id.et_identification_code);
        btn_identification_confirm = (StateButton) findViewById(R.id.btn_identification_confirm);
        btn_identification_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toIdentify();
            }
        });
        etRealName.setSingleLine();
        etidentificationCode.setSingleLine();

        // This must run after `setOnClickListener`, because attaching a click listener makes the
        // button clickable again; called before it, `setClickable(false)` would be undone.
        setIdentifyInfo();
        setInsuranceItem();
    }

    /**
     * 判断是否已经实名认证
     */
    private void setIdentifyInfo() {
        String realName = UserInfoBean.getMyInfo().getRealName();
        String idCard = UserInfoBean.getMyInfo().getIdCard();
        if (!TextUtils.isEmpty(idCard)) {
            btn_identification_confirm.setText(R.string.have_identification);
            btn_identification_confirm.setClickable(false);

            etidentificationCode.setText(idCard);
            etidentificationCode.setEnabled(false);
            etRealName.setEnabled(false);
            // Keeps the first character and turns every later character into `*`. For example, a
            // three-character name becomes its first character plus `**`. A one-character name is
            // not written into the field at all.
            if (realName.length() > 1) {
                String newName = realName.substring(0, 1) + realName.substring(1, realName.length()).replaceAll(".", "*");
                etRealName.setText(newName);
            }
        } else {
            btn_identification_confirm.setText(R.string.confirm);
            btn_identification_confirm.setClickable(true);
        }
    }

    /**
     * The span starts after the first string and ends at the end of the text, so only the
     * bracketed part is clickable. With 5 and 6 characters, it covers offsets 5 to 11.
     */
    private void setInsuranceItem() {
        String commentStr1 = "企保360";
        String commentStr2 = "《投保须知》";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(commentStr1 + commentStr2);
        // Without `LinkMovementMethod`, the `TextView` would not send touches to the
        // `ClickableSpan`.
        tvInsurance.setMovementMethod(LinkMovementMethod.getInstance());
        spannableString.setSpan(new TextClick1(), commentStr1.length(), (commentStr1 + commentStr2).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvInsurance.setText(spannableString);
    }

    /**
     * 点击可跳转的选项
     */
    private class TextClick1 extends ClickableSpan {

        /**
         * Shows a toast with the first string and creates an intent for `UserAgreementActivity`
         * with the `policy_type` extra set to `privacy_policy`.
         */
        @Override
        public void onClick(View widget) {
            ToastUtil.show(IdentificationActivity.this, "企保360");
            Intent intent = new Intent(IdentificationActivity.this, UserAgreementActivity.class);
            intent.putExtra("policy_type", "privacy_policy");
        }

        /**
         * `super` is not called, so the default link styling is skipped and the span only gets
         * this fixed colour, with no underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF5B90DC"));
        }
    }

    /**
     * 提交信息实名认证
     */
    private void toIdentify() {
        String realName = etRealName.getText().toString().trim();
        String identification = etidentificationCode.getText().toString().trim();
        // The name is checked first, so an empty name is reported even when the ID is also wrong.
        // The ID must be non-empty and pass `IdcardUtils.validateCard`.
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.show(this, "请输入姓名");
        } else if (TextUtils.isEmpty(identification) || !IdcardUtils.validateCard(identification)) {
            ToastUtil.show(this, "请输入正确的身份证号");
        } else {
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("idCard",identification);
                jsonObject.put("realName",realName);
                // The body holds only `idCard` and `realName`, and the target is the cached user's
                // id; the reply comes back to this activity's `onSuccess` or `onError`.
                HttpRequestHelper.getInstance().updateUserInfo(UserInfoBean.getMyInfo().id,jsonObject, IdentificationActivity.this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess(String response, String url, int actionId) {
        super.onSuccess(response, url, actionId);
        try {
            // The fields are read again when the reply arrives, so whatever they hold at that
            // moment is saved into the cached user info.
            String realName = etRealName.getText().toString().trim();
            String identification = etidentificationCode.getText().toString().trim();
            JSONObject object =new JSONObject(response);
            // `optInt` returns 0 when the key is missing, so a reply without `errorCode` takes the
            // success path; any other code leaves the screen open with no action here.
            int errorCode = object.optInt("errorCode");
            if (errorCode==0){
                ToastUtil.show(IdentificationActivity.this,object.optString("message"));
                UserInfoBean.getMyInfo().setRealName(realName);
                UserInfoBean.getMyInfo().setIdCard(identification);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String errorMsg, String url, int actionId) {
        super.onError(errorMsg, url, actionId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial touch-down hides the keyboard, using the focused view's window token;
        // the event is still passed on to `super`.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                hideKeyBoard(getCurrentFocus().getWindowToken());
            }
        }
        return super.onTouchEvent(event);
    }
}
