/*
 * Shows the about screen. It displays the app version, extended with a fixed build note or with
 * the base URL depending on which server HttpRequestHelper points at. Its rows dial the support
 * number, open an email intent, open the policy pages, copy the filing number and check for
 * updates. onCreate sets the layout and the back button before initView binds every row to
 * onClick, which dispatches on the view id. The update check passes the version endpoint to
 * XUpdate with GsonUpdateParser, which turns the server JSON into an UpdateEntity synchronously.
 */
package cn.com.elnetor.app.itasktour.setting;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.account.UserAgreementActivity;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.activity.CoachWebActivity;
import cn.com.elnetor.app.itasktour.funbase.UpdateInfo;
import cn.com.elnetor.app.itasktour.update.XUpdate;
import cn.com.elnetor.app.itasktour.update.entity.UpdateEntity;
import cn.com.elnetor.app.itasktour.update.listener.IUpdateParseCallback;
import cn.com.elnetor.app.itasktour.update.proxy.IUpdateParser;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.PopupUtils;

import com.blankj.utilcode.util.AppUtils;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import app.net.HttpRequestHelper;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private void initView() {
        TextView tvAboutVersion = findViewById(R.id.tv_about_version);
        String versionName = CommonUtil.getAppVersionName(this);
        // One base URL gets the fixed build note and a second gets no suffix. Any other server has
        // its base URL appended after a slash, so the label shows which backend is in use.
        if (HttpRequestHelper.baseUrl.equals("https://deve.service.example/")) {
            versionName += "\n2026/07/07 11:08 周二测试版本";
        }else if (!HttpRequestHelper.baseUrl.equals("https://v3.service.example/")){
            versionName += "/" + HttpRequestHelper.baseUrl;
        }
        tvAboutVersion.setText("Version:" + versionName);

        findViewById(R.id.about_phone).setOnClickListener(this);
        findViewById(R.id.about_email).setOnClickListener(this);
        findViewById(R.id.service_terms).setOnClickListener(this);
        findViewById(R.id.privacy_agreement).setOnClickListener(this);
        findViewById(R.id.chidren_privacy_agreement).setOnClickListener(this);
        findViewById(R.id.tv_check_version).setOnClickListener(this);
        findViewById(R.id.filing_number_tv).setOnClickListener(this);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    private void dialPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_phone:
                // Requests CALL_PHONE through XXPermissions. The dialer opens only when every
                // requested permission is granted and the company_phone string is not empty.
                XXPermissions.with(this)
                        .permission(Manifest.permission.CALL_PHONE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (all) {
                                    String phoneNum = AboutActivity.this.getString(R.string.company_phone);
                                    if (!TextUtils.isEmpty(phoneNum)) {
                                        dialPhone(phoneNum);
                                    }
                                }
                            }

                            // Runs the interface default first, then shows the app's refusal
                            // dialog, passing the never flag through.
                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(AboutActivity.this, permissions, never);
                            }
                        });

                break;
            case R.id.about_email:
                // ACTION_SENDTO with a mailto URI limits the handlers to email apps.
                Uri uri = Uri.parse("mailto: hi@travelapp.example");
                startActivity(new Intent(Intent.ACTION_SENDTO, uri));
                break;
            // Each of the three policy rows starts UserAgreementActivity with its own policy_type
            // extra: userAgreement, privacyClause or childrenPrivacyClause.
            case R.id.service_terms:
                //服务条款
                startActivity(new Intent(this, UserAgreementActivity.class).putExtra("policy_type", "userAgreement"));
                break;
            case R.id.privacy_agreement:
                //隐私协议
                startActivity(new Intent(this, UserAgreementActivity.class).putExtra("policy_type", "privacyClause"));
                break;
            case R.id.filing_number_tv: {
                //备案号
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The filing number is copied only when a clipboard service exists, but the public
                // registration lookup page in CoachWebActivity opens either way.
                if (cm != null) {
                    ClipData clipData = ClipData.newPlainText("text", ((TextView)findViewById(R.id.filing_number_tv)).getText().toString());
                    cm.setPrimaryClip(clipData);
                    ToastUtil.show("文本已复制到剪贴板");
                }
                startActivity(new Intent(this, CoachWebActivity.class).putExtra("url_key", "https://beian.miit.gov.cn/#/Integrated/recordQuery"));
            }
            break;
            case R.id.chidren_privacy_agreement:
                //儿童协议
                startActivity(new Intent(this, UserAgreementActivity.class).putExtra("policy_type", "childrenPrivacyClause"));
                break;
            case R.id.tv_check_version:
                // The path is appended directly to baseUrl; the base URLs compared in initView end
                // with a slash.
                String updateUrl = HttpRequestHelper.baseUrl + "api/mobile/client-versions/ANDROID";
                XUpdate.newBuild(this)
                        .updateUrl(updateUrl)
                        .updateParser(new GsonUpdateParser())
                        .promptHeightRatio(0.6f)
                        .update();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, or its findViewById calls would return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        BackTopTitleView viewTopTitle = (BackTopTitleView) findViewById(R.id.view_setting_about_topbar);
        viewTopTitle
                .setLeftBackClickListener(
                        this::finish
                );
        initView();
    }

    /**
     * The parser is synchronous: the callback variant of parseJson reports the same result that
     * the single-argument variant returns.
     */
    public class GsonUpdateParser implements IUpdateParser {

        /**
         * Gson returns null for empty input, and this then returns null. An update is offered only
         * if type equals "ANDROID" ignoring case and versionCode exceeds AppUtils.getAppVersionCode(). It is never
         * ignorable or forced.
         */
        private UpdateEntity toUpdateEntity(String json) {
            UpdateInfo response = new Gson().fromJson(json, UpdateInfo.class);
            if (response != null) {
                return new UpdateEntity()
                        .setHasUpdate(response.type.equalsIgnoreCase("ANDROID") && response.versionCode > AppUtils.getAppVersionCode())
                        .setIsIgnorable(false)
                        .setForce(false)
                        .setVersionCode(response.versionCode)
                        .setVersionName(response.versionName)
                        .setUpdateContent(response.description)
                        .setDownloadUrl(response.apkUrl)
                        .setMd5(response.apkMd5)
                        .setSize(response.apkSize)
                        ;
            }
            return null;
        }

        @Override
        public boolean isAsyncParser() {
            return false;
        }

        @Override
        public UpdateEntity parseJson(String json) {
            return toUpdateEntity(json);
        }

        @Override
        public void parseJson(String json, @NonNull IUpdateParseCallback callback) throws Exception {
            callback.onParseResult(toUpdateEntity(json));
        }
    }
}
