/*
 * Runs the account-cancellation notice screen in stages, shown by swapping three layouts: a start
 * layout whose submit button stays locked through a 30-second countdown, then a failure or success
 * layout chosen by an AccountCancelEvent from EventBus. One Handler drives both countdowns through
 * message codes 1 and 2, decrementing the two counter fields. After a success, user data is
 * cleared, and a second countdown or a tap on the result text clears the task and opens the login
 * chooser. Until then, the back key only sends the app to the background.
 */
package cn.com.elnetor.app.itasktour.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.activity.ChoseLoginActivity;
import cn.com.elnetor.app.itasktour.funbase.AccountCancelEvent;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;

import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ui.AccountCancelDialog;

/**
 * 功    能：账户安全说明页
 */
public class AccountSafeIntroduceActivity extends BaseActivity implements View.OnClickListener {
    //提交按钮倒计时，结束后才可点击
    private int commitCountdown = 30;
    //注销成功界面 返回页面倒计时
    private int returnCountdown = 6;
    /**
     * Set only after a successful cancellation; onKeyDown checks it so that back moves the task to
     * the background instead of finishing this screen.
     */
    private boolean canExit;//注销成功后，返回键让app退到后台

    private BackTopTitleView topBar;//标题栏
    private RelativeLayout startLayout ,//启动注销申请布局
                            failLayout,//注销失败布局
                            successLayout;//注销成功布局
    private TextView introduceText, //提示
                        commitButton,//提交按钮
                        successResultText,//注销成功布局 返回首页
                        failResultText;//注销失败布局 失败信息

    /**
     * The no-argument Handler binds to the looper of the thread building the activity, which is
     * the main thread, so handleMessage can touch views directly.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://提交按钮倒计时
                    // Each tick decrements, shows the new value and re-posts itself. Starting from
                    // 30, the text shows 29 at 1 s and 0 at 30 s, and the button only unlocks on
                    // the tick at 31 s, when the counter is already 0.
                    if (commitCountdown > 0) {
                        commitCountdown--;
                        commitButton.setText("我已阅读，提交注销申请（" + commitCountdown + "）");
                        timerHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        commitButton.setText("我已阅读，提交注销申请");
                        commitButton.setBackgroundResource(R.drawable.commit_account_cancel_tv_can_use);
                        // Reverses the setClickable(false) from initView; onClick opens the dialog
                        // only while the button is clickable.
                        commitButton.setClickable(true);
                        timerHandler.removeMessages(1);
                    }
                    break;
                case 2://注销成功，返回首页倒计时
                    // Works like case 1: from 6, the text reaches 0 at 6 s, and the seventh tick
                    // clears data and leaves for the login screen.
                    if (returnCountdown > 0) {
                        returnCountdown --;
                        successResultText.setText("返回首页（" + returnCountdown + "）");
                        timerHandler.sendEmptyMessageDelayed(2,1000);
                    } else {
                        successResultText.setText("返回首页");
                        logoutAllData();
                        returnToLogin();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    // 返回登录页面
    private void returnToLogin(){
        Intent intent = new Intent(AccountSafeIntroduceActivity.this, ChoseLoginActivity.class);
        // NEW_TASK together with CLEAR_TASK drops every activity of the current task, so the login
        // chooser becomes the only one and back cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
        finish();
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
    }
    private void initView() {
        topBar = (BackTopTitleView) findViewById(R.id.view_setting_topbar);
        topBar.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        startLayout = findViewById(R.id.account_cancel_start);
        failLayout = findViewById(R.id.account_cancel_fail);
        successLayout = findViewById(R.id.account_cancel_success);
        introduceText = (TextView) findViewById(R.id.account_cancel_introduce);
        commitButton = (TextView) findViewById(R.id.commit_account_cancel_tv);
        successResultText = findViewById(R.id.account_cancel_success_result);
        failResultText = findViewById(R.id.account_cancel_fail_result);

        startLayout.setVisibility(View.VISIBLE);
        introduceText.setText(R.string.account_cancel_introduce);
        commitButton.setText("我已阅读，提交注销申请（" + commitCountdown + "）");
        // setOnClickListener makes the view clickable, so setClickable(false) has to follow it to
        // keep the button locked during the countdown.
        commitButton.setOnClickListener(this);
        commitButton.setClickable(false);
        timerHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * 账户注销结果
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void accountCancelEvent(AccountCancelEvent event){
        // ThreadMode.MAIN delivers this on the main thread, which these view updates need; the
        // submit button is hidden whatever the result.
        commitButton.setVisibility(View.GONE);
        if(event.isSuccess()){
            logoutAllData();
            introduceText.setText("您的账号已注销成功");

            startLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);

            successResultText.setText("返回首页（" + returnCountdown + "）");
            // The result text gets its click listener only here, so leaving early by tapping it is
            // possible only after a success.
            successResultText.setOnClickListener(this);
            topBar.setLeftIconVisible(false);
            canExit = true;

            // Starts the case 2 chain, which ends in returnToLogin unless a tap on the result text
            // gets there first.
            timerHandler.sendEmptyMessageDelayed(2, 1000);
        }else {
            introduceText.setText("注销失败");

            startLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);

            failResultText.setText(event.getErrorMsg());
        }
    }
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_account_cancel_tv://提交注销申请按钮
                if (commitButton.isClickable()) {
                    // Back-key and outside-touch dismissal are both off, so the dialog closes only
                    // through its own controls.
                    Dialog dialog = new AccountCancelDialog(AccountSafeIntroduceActivity.this);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                break;
            case R.id.account_cancel_success_result:
                logoutAllData();
                returnToLogin();
                if (timerHandler != null) {
                    // Drops the pending return tick so the countdown cannot run logoutAllData and
                    // returnToLogin again after the tap.
                    timerHandler.removeMessages(2);
                }
                break;
            default:
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe_introduce);
        ImmersionBar.with(this).transparentBar().fitsSystemWindows(false).navigationBarColor(R.color.main_black).init();
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timerHandler != null) {
            // Passing null removes every pending message of both countdowns, so no tick updates
            // views or opens the login screen after destruction.
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && canExit) {
            //注销成功后按返回键，让app退到后台
            moveTaskToBack(false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
