/*
 * Privacy settings screen holding two toggle rows and a back bar. The system toggle reports each
 * change only with a toast showing its checked state. The team toggle is set to checked when the
 * screen opens. Tapping back on the top bar closes the activity.
 */
package cn.com.elnetor.app.itasktour.setting;

import android.os.Bundle;
import android.view.View;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.TextToggleView;

/**
 * 类名：PrivacyManageActivity
 * 描述：隐私设置
 */
public class PrivacyManageActivity extends BaseActivity implements View.OnClickListener {
    private BackTopTitleView mViewBack;

    private TextToggleView mSystemToggle;
    private TextToggleView mTeamToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_privacy_manage);
        initView();
    }

    private void initView() {
        mViewBack = (BackTopTitleView) findViewById(R.id.view_account_manage_topbar);

        mSystemToggle = (TextToggleView) findViewById(R.id.view_message_system);
        mTeamToggle = (TextToggleView) findViewById(R.id.view_message_team);
        // The listener receives the new checked state after each flip, and only shows it as text.
        mSystemToggle.setOnToggleChangedListener(new TextToggleView.OnToggleChangedListener() {
            @Override
            public void OnToggleChange(boolean checked) {
                ToastUtil.show(PrivacyManageActivity.this, "checked:" + checked);
            }
        });
        // The team toggle is always shown checked on open; this screen reads no stored setting for
        // it.
        mTeamToggle.setToggleCheck(true);
        BackTopTitleView mTopbar = (BackTopTitleView) findViewById(R.id.view_privacy_manage_topbar);
        mTopbar.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {

            @Override
            public void onBackClick() {
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

}
