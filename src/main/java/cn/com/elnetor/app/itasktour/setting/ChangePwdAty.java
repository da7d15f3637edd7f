/*
 * Password-change screen driven by a two-round exchange with the server through HttpRequestHelper,
 * with replies dispatched by URL in onSuccess. The next-step button checks that both password
 * fields hold text and sends a change_password request. Its reply carries an access_token against
 * which the typed old password is checked; the new password is then encrypted and sent with the
 * stored login to the confirm URL. A successful confirm stores the new password and token locally
 * and restarts the app at MainActivity with a cleared task.
 */
package cn.com.elnetor.app.itasktour.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.activity.MainActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.PwdCrypto;
import cn.com.elnetor.app.itasktour.util.SpManager;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.StateButton;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;

public class ChangePwdAty extends BaseActivity {
    private EditText    newPwdEdit ;
    private TextView oldPwdEdit;
    private StateButton nextStepButton;
    private StateButton    getCodeButton;    // 获取验证码
    private EditText            vcodeEdit;                      // 验证码

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initView();
    }


    private void submitPwdChange(){
        String newPwd = newPwdEdit.getText().toString().trim();
        String oldPwd = oldPwdEdit.getText().toString().trim();
        String vcode = vcodeEdit.getText().toString().trim();

        // The checks run old then new, so with both empty only the old-password prompt appears.
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtil.show(getString(R.string.pls_input_old_pwd));
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.show(getString(R.string.pls_input_new_pwd));
            return;
        }

        // The request itself takes no field values; the passwords are read again from the fields
        // when its reply reaches onSuccess.
        HttpRequestHelper.getInstance().changePassword(this);

    }

    private void initView(){
        newPwdEdit = findViewById(R.id.et_new_pwd);
        oldPwdEdit = findViewById(R.id.et_old_pwd);
        nextStepButton = findViewById(R.id.next_step_btn);
        getCodeButton = findViewById(R.id.view_get_code);
        vcodeEdit = findViewById(R.id.et_vcode);

        BackTopTitleView viewById = findViewById(R.id.view_changepwd_topbar);
        viewById.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                ChangePwdAty.this.finish();
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPwd = newPwdEdit.getText().toString().trim();
                String oldPwd = oldPwdEdit.getText().toString().trim();

                if (TextUtils.isEmpty(newPwd)) {
                    return;
                }
                if (TextUtils.isEmpty(oldPwd)) {
                    return;
                }
            }
        });

        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPwdChange();
            }
        });

        newPwdEdit.setSingleLine();
        oldPwdEdit.setSingleLine();
    }

    @Override public void onError(String result, String url, int statusCode) {
        super.onError(result, url, statusCode);
        // Every failure, whatever its URL, shows the raw response text.
        ToastUtil.show(result);
    }

    @Override public void onSuccess(String result, final String url, int statusCode) {
        super.onSuccess(result, url, statusCode);
      // Read at reply time, so any edit made while the request was in flight is what the next
      // round uses.
      final String newPwd = newPwdEdit.getText().toString().trim() ;
      final  String oldPwd = oldPwdEdit.getText().toString().trim() ;
      final String login= SpManager.getInstance().getUserString("setting_account");
        if(url.startsWith("api/mobile/account/change_password") && !url.contains("api/mobile/account/change_password/confirm")){//因为changepwd/confirm 也包含的changepwd
            JSONObject obj;
            try {
                obj = new JSONObject(result);
                // The first round reads error_code while the confirm round reads errorCode. optInt
                // with no fallback gives 0 for a missing key, so a reply without it takes the
                // success path in either round.
                int errCode = obj.optInt("error_code");
                if(errCode == 0){
                    final String accessToken = obj.optString("access_token");
                    // The check and the confirm request run on the UI thread from the view's
                    // message queue, after this callback has returned.
                    newPwdEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            // The old password is checked locally against the returned token; on a
                            // mismatch no confirm request is sent.
                            if(PwdCrypto.checkPassword(oldPwd,accessToken)){
                                final String  pwdMD5 = PwdCrypto.encrypt(newPwd,PwdCrypto.generateKey());
                                JSONObject jobj = new JSONObject();
                                try {
                                    jobj.put("login",login);
                                    // The encrypted new password travels under the access_token
                                    // key, with the account stored under setting_account as login.
                                    jobj.put("access_token",pwdMD5);
                                    HttpRequestHelper.getInstance().confirmChangePassword(jobj,ChangePwdAty.this);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                ToastUtil.show("原密码错误");
                            }
                        }
                    });
                }else{
                    // Falls back to the raw response when the reply has no message.
                    ToastUtil.show(obj.optString("message", result));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.show(result);
            }

        }else if(url.equals("api/mobile/account/change_password/confirm")){
            JSONObject obj = null;
            try {
                obj = new JSONObject(result);
                int errorCode = obj.optInt("errorCode");
                if(errorCode == 0){
                    String access_token = obj.optString("access_token");
                    //修改密码完成，重新登录，返回token
                    //更新本地存储的密码
                    SpManager.getInstance().saveUserString("pwd",newPwd);
                    //设置accesstoken
                    CommonUtil.setAccessToken(access_token);
                    //跳转到首页
                    ToastUtil.show(getString(R.string.change_pwd_message));
                    Intent intent = new Intent(this,MainActivity.class);
                    // NEW_TASK with CLEAR_TASK drops every activity in the task, so pressing back
                    // from MainActivity does not return to the settings screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    ChangePwdAty.this.finish();
                }else{
                    //显示错误信息
                    ToastUtil.show(obj.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A press not consumed by a child view hides the keyboard of the focused view.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                hideKeyBoard(getCurrentFocus().getWindowToken());
            }
        }
        return super.onTouchEvent(event);
    }
}
