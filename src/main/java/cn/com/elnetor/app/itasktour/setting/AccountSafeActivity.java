/*
 * Shows the account security screen with a back button and one account info row. That row opens
 * AccountSafeIntroduceActivity only while CommonUtil reports a logged-in user; otherwise the tap
 * does nothing.
 */
package cn.com.elnetor.app.itasktour.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;

public class AccountSafeActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout accountInfoLayout;
    private BackTopTitleView titleView;

    private void initView() {
        titleView =  findViewById(R.id.view_setting_topbar);
        accountInfoLayout = (RelativeLayout) findViewById(R.id.account_info_rl);
        accountInfoLayout.setOnClickListener(this);

        //左上角返回
        titleView.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Login state is read at tap time, so it reflects any login or logout since the screen
        // opened.
        boolean isLogin = CommonUtil.isLogin();
        switch (v.getId()) {
            case R.id.account_info_rl:
                if (isLogin){//账户信息
                    startActivity(new Intent(this,AccountSafeIntroduceActivity.class));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        initView();
    }
}
