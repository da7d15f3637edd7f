/*
 * Shows the end-of-round screen for a fugitive game: a two-tab pager (own group, all) above a
 * countdown to the safety window and to game end. onCreate reads the trip and team from AppConfig
 * and the play mode from the Intent, builds the pager, then calls initView to request the trip
 * summary. Every server reply comes back through onSuccess, which branches on the URL prefix. The
 * summary reply starts the countdown timers (formal games only) and then requests the finish
 * result, whose reply decides whether the center countdown or the time-over notice is visible. In
 * test games the back button can instead leave the team, and a successful leave wipes local trip
 * data and closes the screen a second later.
 */
package cn.com.elnetor.app.itasktour.cathchmore.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.cathchmore.fragment.GameOverAllFragment;
import cn.com.elnetor.app.itasktour.cathchmore.fragment.GameOverGroupFragment;
import cn.com.elnetor.app.itasktour.cathchmore.fragment.InfectGameOverAllFragment;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GameOverFinishEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceFinishBean;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabTraceFinishBeanNew;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.view.dialog.TestClearDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TraceLoadingDialog;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import org.greenrobot.eventbus.EventBus;

import app.net.HttpRequestHelper;

public class GrabGameOverActivity extends BaseActivity {
    //返回
    private ImageView backMap;
    //中间
    private RelativeLayout center;
    //下方正式布局Ll
    private LinearLayout formalLl;
    //测试Tv
    private TextView testTv;
    //标题
    private TextView textTitle;
    //倒计时
    private TextView count_down_tv;
    //游戏时间结束提示
    private TextView trace_time_finish_tv;
    //tablayout
    private TabLayout tabLayout;
    //viewpager
    private ViewPager viewPager;

    //传递过来的
    //游戏信息
    private TripBean mTrip;
    //我的队伍信息
    private TeamInfoBean myTeam;
    //我的角色类型
    private int traceType;
    //游戏类型，0 正式游戏，其他为测试游戏
    private int mCreatedType;
    //自己的逃犯id
    private int fugitiveId=0;

    //tab名字
    private String[] tabs = { "本组", "全部"};
    /**
     * Page list backing the ViewPager adapter; index 0 is the group page and index 1 the all page,
     * matching the order of tabs, so getPageTitle(position) lines up with getItem(position).
     */
    List<Fragment> fragments = new ArrayList<>();

    //加载dialog
    private TraceLoadingDialog traceLoadingDialog;
    //清除测试弹出框
    private TestClearDialog testClearDialog;
    //定时器
    private CountDownTimer safeAreaCloseTimer;
    /**
     * Second-stage timer; cancelled in onDestroy together with safeAreaCloseTimer so neither keeps
     * ticking against views of a destroyed activity.
     */
    private CountDownTimer safeAreaOpenTimer;

    //安全时间
    private int saftyTime;
    /**
     * Kept after the summary reply because the trace-finish-trip branch later reads
     * getTeamMaxPeople and getEndTime from it; that branch assumes this field is already set.
     */
    private TraceTeamTripSummary traceTeamTripSummary;
    //结束时间
    private Date endTime;
    //当前时间
    private Date cTime;



    /**
     * Only sends the summary request when both trip and team were found; the reply is handled by
     * the trace-team-trip-summary branch of onSuccess, which in turn starts the timers and the
     * finish request.
     */
    private void initView() {
        if (myTeam != null && mTrip != null) {
            HttpRequestHelper.getInstance().getFugitiveTeamTripSummary(mTrip,myTeam,0,this);
        }
    }
    /**
     * Reset to false at the start of each finish-result reply and set true when any fugitive in it
     * has status 0.
     */
    private boolean isHasFugitive;
    /**
     * Used only by the LEAVE success path, which posts message 1 with a 1000 ms delay; the message
     * content is ignored and any message closes the activity.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            finish();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter animation here is paired with the exit animation set in finish(), so the
        // screen slides in and out symmetrically.
        overridePendingTransition(R.anim.layout_down_up, R.anim.layout_center);
        setContentView(R.layout.activity_grab_game_over);
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.main_black).init();
        backMap = findViewById(R.id.backMap);
        center = findViewById(R.id.center);
        formalLl = findViewById(R.id.formalLl);
        testTv = findViewById(R.id.testTv);
        textTitle = findViewById(R.id.textTitle);
        count_down_tv = findViewById(R.id.count_down_tv);
        trace_time_finish_tv = findViewById(R.id.trace_time_finish_tv);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        // Below Android 8.0 the countdown text is forced to 16dp; on newer versions the size from
        // the layout is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            count_down_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
        // Trip and team must already be stored in AppConfig by the caller; both are dereferenced a
        // few lines below (myTeam.getId(), mTrip.getTracePlayModelType()) without a null check.
        mTrip = (TripBean) AppConfig.getInstance().get("bundle.trip");
        myTeam = (TeamInfoBean) AppConfig.getInstance().get("bundle.my.team");
        // A missing extra gives -1 for both; for mCreatedType that counts as a test game, since
        // only 0 is treated as formal throughout this class.
        traceType = getIntent().getIntExtra("traceType", -1);
        mCreatedType = getIntent().getIntExtra("mCreatedType", -1);

        // These tabs are replaced when setupWithViewPager runs later, which rebuilds the tab list
        // from the adapter's page titles.
        for (String tab : tabs) {
            tabLayout.addTab(tabLayout.newTab().setText(tab));
        }
        // The group page is scoped to the caller's own team by passing myTeam.getId().
        fragments.add(GameOverGroupFragment.newInstance(mTrip,myTeam,traceType,mCreatedType, myTeam.getId()));
        // The second page depends on the play mode: the value "zombie" (any letter case) selects
        // the infection variant of the all-teams page, any other value or null selects the regular
        // one.
        if("zombie".equalsIgnoreCase(mTrip.getTracePlayModelType())){
            fragments.add(InfectGameOverAllFragment.newInstance(mTrip,myTeam,traceType,mCreatedType));
        }else{
            fragments.add(GameOverAllFragment.newInstance(mTrip,myTeam,traceType,mCreatedType));
        }
        // getTabAt(0) can only be null if no tab was added; requireNonNull makes that case fail
        // here rather than later.
        Objects.requireNonNull(tabLayout.getTabAt(0)).select();//默认选中第一个tab

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            //选中了tab的逻辑
            public void onTabSelected(TabLayout.Tab tab) {
            }
            //未选中tab的逻辑
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            //再次选中tab的逻辑
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // FragmentStatePagerAdapter over the prebuilt fragments list; getCount and getItem read
        // that list directly, so the list must not change after the adapter is set.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return tabs[position];
            }
        });
        // Links tab selection and page swipes in both directions; tab titles now come from
        // getPageTitle, that is from tabs.
        tabLayout.setupWithViewPager(viewPager);

        // mCreatedType 0 (formal) shows the formal bottom layout and hides the test label; any
        // other value, including the -1 default, does the reverse.
        if (mCreatedType==0){
            formalLl.setVisibility(View.VISIBLE);
            testTv.setVisibility(View.GONE);
        }else{
            formalLl.setVisibility(View.GONE);
            testTv.setVisibility(View.VISIBLE);
        }
        //返回弹框
        backMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that ClickUtils reports as too quick within 800 ms are dropped so the
                // dialog or finish is not triggered twice.
                if (ClickUtils.isFastClick(view, 800L)) {
                    return;
                }
                // Formal games close straight away; test games first ask whether to keep the test
                // progress.
                if (mCreatedType==0){
                    finish();
                }else{
                    showClearTestDialog();
                }

            }
        });
        initView();
    }
    /**
     * 展示测试弹框
     */
    private void showClearTestDialog() {
        // The dialog is created once and reused; it is reset to null after a successful leave so
        // the next call builds a fresh one.
        if (testClearDialog == null) {
            testClearDialog = new TestClearDialog(this);
        }
        // Not cancellable by back or outside touch, so the user must pick one of the two buttons.
        testClearDialog.setCancelable(false);
        testClearDialog.setCanceledOnTouchOutside(false);
        TextView text = (TextView) testClearDialog.findViewById(R.id.text);
        Button clearBtn = (Button) testClearDialog.findViewById(R.id.clear_btn);
        Button okBtn = (Button) testClearDialog.findViewById(R.id.ok_btn);
        // Keeping progress only closes the screen; no request is sent and local trip data stays.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testClearDialog.dismiss();
                finish();
            }
        });
        // Clearing shows a non-cancellable loading dialog, reused if still present, then sends a
        // LEAVE action; the dialogs are dismissed in the LEAVE branch of onSuccess.
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (traceLoadingDialog == null) {
                    traceLoadingDialog = new TraceLoadingDialog(GrabGameOverActivity.this);
                }
                traceLoadingDialog.setCancelable(false);
                traceLoadingDialog.setCanceledOnTouchOutside(false);
                if (!traceLoadingDialog.isShowing()) {
                    traceLoadingDialog.show();
                }
                HttpRequestHelper.getInstance().teamAction("LEAVE", myTeam, mTrip,GrabGameOverActivity.this);
            }
        });
        // The question asks whether to keep test progress: the ok button keeps it, the clear
        // button removes it.
        text.setText("是否保留测试进度？");
        testClearDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Must run after super.finish() to replace the default exit transition with the
        // down-sliding animation.
        overridePendingTransition(R.anim.layout_center, R.anim.layout_up_down);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either timer may still be null if the summary never arrived or the game was already
        // over, hence the separate checks.
        if (safeAreaCloseTimer != null) {
            safeAreaCloseTimer.cancel();
        }
        if (safeAreaOpenTimer != null) {
            safeAreaOpenTimer.cancel();
        }
    }

    @Override
    public void onError(String result, String url, int status) {
        super.onError(result, url, status);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always finishes and consumes the event, so in test games it skips the
        // keep-or-clear dialog that the back button shows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequest(String url, boolean start, boolean over) {
        super.onRequest(url, start, over);
    }
    @Override
    public void onSuccess(String result, String url, int status) {
        super.onSuccess(result, url, status);
        // Replies to the team-status endpoint need no handling on this screen and are ignored.
        if (url.startsWith("api/mobile/manyFugitives/trace-team-status")) {
            return;
        }
        // 查询逃犯组队游戏总结数据
        if (url.startsWith("api/mobile/manyFugitives/trace-team-trip-summary")) {
            LogUtils
                    .e(result);
            // Stored in the field so the later finish-result branch can read the team size and end
            // time from the same summary.
            traceTeamTripSummary = new Gson().fromJson(result, TraceTeamTripSummary.class);

            // Any non-zero code leaves the timers unstarted and sends no finish request.
            if (traceTeamTripSummary.getCode() == 0) {
                TraceTeamTripSummary.DataBean data = traceTeamTripSummary.getData();
                // The server's role type overrides the one passed in the Intent, so later requests
                // such as provideTraceEquip use it.
                traceType = data.getMyType();

                //游戏结束时间
                if (mCreatedType == 0) {
                    // saftyTime is in minutes (multiplied by 60 * 1000 below); cTime is the
                    // server's current time.
                    endTime = data.getEndTime();
                    cTime = data.getcTime();
                    saftyTime = data.getSaftyTime();

                    if (endTime != null) {
                        // Server time is preferred so the countdown does not depend on the device
                        // clock; only when cTime is missing does the device time stand in.
                        long cTimeStamp = 0L;
                        if (cTime != null) {
                            cTimeStamp = TimeUtils.string2Millis(StringUtils.dateToString(cTime));
                        } else {
                            cTimeStamp = TimeUtils.getNowMills();
                        }
                        long endTimeStamp = TimeUtils.string2Millis(StringUtils.dateToString(endTime));
                        // Example: end 30 min after cTime and saftyTime 10 gives endLeftime
                        // 1,800,000 ms and safeAreaCloseTime 1,200,000 ms, so the first timer runs
                        // 20:00, then the second runs 10:00.
                        long endLeftime = endTimeStamp - cTimeStamp;
                        // 实际安全区关闭倒计时时间=游戏结束时间-安全区时间
                        long safeAreaCloseTime = endTimeStamp - cTimeStamp - (saftyTime * 60 * 1000);
                        // A game already past its end time starts no timer here; the finish-result
                        // reply then shows the time-over notice.
                        if (endLeftime > 0) {
                            // With more time left than the safety window, two stages run: first a
                            // countdown to the window's start, then one across the window itself.
                            if (endLeftime > saftyTime * 60 * 1000) {
                                textTitle.setText("距安全区开启");
                                if (safeAreaCloseTime > 0) {
                                    // Ticks once a second; when it ends, onFinish chains into the
                                    // second-stage timer.
                                    safeAreaCloseTimer = new CountDownTimer(safeAreaCloseTime, 1000) {
                                        @Override
                                        public void onFinish() {
                                            // Cancelling in onFinish is harmless and keeps the
                                            // field pointing at a stopped timer; the label now
                                            // switches to the second stage.
                                            if (safeAreaCloseTimer != null) {
                                                safeAreaCloseTimer.cancel();
                                            }
                                            textTitle.setText("距安全区关闭");
                                            // 安全区关闭倒计时结束,开安全区倒计时开始=安全时间*60*1000
                                            long safeAreaOpenTime = saftyTime * 60 * 1000;
                                            safeAreaOpenTimer = new CountDownTimer(safeAreaOpenTime, 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    // Splits the remaining milliseconds into days,
                                                    // hours, minutes and seconds; e.g. 3,725,000 ms
                                                    // gives 0 days, 1 h, 2 min, 5 s and shows
                                                    // "01:02:05".
                                                    long days = millisUntilFinished / (24 * 60 * 60 * 1000);
                                                    long hours = (millisUntilFinished - days * 24 * 60 * 60 * 1000) / (60 * 60 * 1000);
                                                    long mins = (millisUntilFinished - days * 24 * 60 * 60 * 1000 - hours * 60 * 60 * 1000) / (60 * 1000);
                                                    long s = (millisUntilFinished / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - mins * 60);
                                                    String minsString = null;
                                                    if (s > 9) {
                                                        minsString = String.valueOf(s);
                                                    } else {
                                                        minsString = "0" + s;
                                                    }
                                                    String hourString = null;
                                                    if (mins > 9) {
                                                        hourString = String.valueOf(mins);
                                                    } else {
                                                        if (mins == 0) {
                                                            hourString = "00";
                                                        } else {
                                                            hourString = "0" + mins;
                                                        }
                                                    }
                                                    // Whole days are folded into hours: 90,061,000 ms (1
                                                    // day, 1 h, 1 min, 1 s) shows "25:01:01". days * 24
                                                    // + hours is summed as a number before the string
                                                    // join.
                                                    if (days > 0) {
                                                        count_down_tv.setText(days * 24 + hours + ":" + hourString + ":" + minsString);
                                                    } else {
                                                        // Under an hour only minutes and seconds are shown,
                                                        // e.g. 65,000 ms shows "01:05"; from one hour on the
                                                        // hour is padded to two digits when below 10.
                                                        if (hours > 0) {
                                                            if (hours > 9) {
                                                                count_down_tv.setText(hours + ":" + hourString + ":" + minsString);
                                                            } else {
                                                                count_down_tv.setText("0" + hours + ":" + hourString + ":" + minsString);
                                                            }
                                                        } else {
                                                            if (mins > 9) {
                                                                count_down_tv.setText(hourString + ":" + minsString);
                                                            } else {
                                                                count_down_tv.setText("0" + mins + ":" + minsString);
                                                            }
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFinish() {
                                                    // At game end the countdown area is swapped for the
                                                    // time-over notice and other subscribers are told
                                                    // through a GameOverFinishEvent.
                                                    center.setVisibility(View.GONE);
                                                    trace_time_finish_tv.setVisibility(View.VISIBLE);
                                                    EventBus.getDefault().post(new GameOverFinishEvent());
                                                    if (null == mTrip) {
                                                        return;
                                                    }
                                                    // Formal games ask for the finish result by trip
                                                    // alone, test games by trip and team; the reply goes
                                                    // through the trace-finish-trip branch.
                                                    if (mCreatedType == 0) {
                                                        HttpRequestHelper
                                                                .getInstance()
                                                                .finishFugitiveTripByTrip(
                                                                        mTrip, GrabGameOverActivity.this);
                                                    } else {
                                                        HttpRequestHelper
                                                                .getInstance()
                                                                .finishFugitiveTrip(mTrip,
                                                                        myTeam,
                                                                        GrabGameOverActivity.this);
                                                    }
                                                }
                                            }.start();
                                        }

                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            // 计算一下时间差
                                            long days = millisUntilFinished / (24 * 60 * 60 * 1000);
                                            // Same formatting as the first-stage timer: hours
                                            // include whole days, and the hours part is dropped
                                            // below one hour.
                                            long hours = (millisUntilFinished - days * 24 * 60 * 60 * 1000) / (60 * 60 * 1000);
                                            long mins = (millisUntilFinished - days * 24 * 60 * 60 * 1000 - hours * 60 * 60 * 1000) / (60 * 1000);
                                            long s = (millisUntilFinished / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - mins * 60);
                                            String minsString = null;
                                            if (s > 9) {
                                                minsString = String.valueOf(s);
                                            } else {
                                                minsString = "0" + s;
                                            }
                                            String hourString = null;
                                            if (mins > 9) {
                                                hourString = String.valueOf(mins);
                                            } else {
                                                if (mins == 0) {
                                                    hourString = "00";
                                                } else {
                                                    hourString = "0" + mins;
                                                }
                                            }
                                            if (days > 0) {
                                                count_down_tv.setText(days * 24 + hours + ":" + hourString + ":" + minsString);
                                            } else {
                                                if (hours > 0) {
                                                    if (hours > 9) {
                                                        count_down_tv.setText(hours + ":" + hourString + ":" + minsString);
                                                    } else {
                                                        count_down_tv.setText("0" + hours + ":" + hourString + ":" + minsString);
                                                    }
                                                } else {
                                                    if (mins > 9) {
                                                        count_down_tv.setText(hourString + ":" + minsString);
                                                    } else {
                                                        count_down_tv.setText("0" + mins + ":" + minsString);
                                                    }
                                                }
                                            }
                                        }
                                    }.start();
                                } else {
                                    center.setVisibility(View.GONE);
                                    trace_time_finish_tv.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // 游戏剩余时间小于安全区时间,安全区一直为是关闭状态
                                if (safeAreaCloseTimer != null) {
                                    // Only the single-stage path is used when the remaining time
                                    // fits inside the safety window, so the label switches
                                    // straight to the second stage.
                                    safeAreaCloseTimer.cancel();
                                }
                                textTitle.setText("距安全区关闭");
                                // Runs for the whole remaining time, e.g. 8 minutes left with
                                // saftyTime 10 counts 08:00 down to zero, then ends the game as in
                                // the two-stage case.
                                safeAreaOpenTimer = new CountDownTimer(endLeftime, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        //计算一下时间差
                                        long days = millisUntilFinished / (24 * 60 * 60 * 1000);
                                        long hours = (millisUntilFinished - days * 24 * 60 * 60 * 1000) / (60 * 60 * 1000);
                                        long mins = (millisUntilFinished - days * 24 * 60 * 60 * 1000 - hours * 60 * 60 * 1000) / (60 * 1000);
                                        long s = (millisUntilFinished / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - mins * 60);
                                        String minsString = null;
                                        if (s > 9) {
                                            minsString = String.valueOf(s);
                                        } else {
                                            minsString = "0" + s;
                                        }
                                        String hourString = null;
                                        if (mins > 9) {
                                            hourString = String.valueOf(mins);
                                        } else {
                                            if (mins == 0) {
                                                hourString = "00";
                                            } else {
                                                hourString = "0" + mins;
                                            }
                                        }
                                        if (days > 0) {
                                            count_down_tv.setText(days * 24 + hours + ":" + hourString + ":" + minsString);
                                        } else {
                                            if (hours > 0) {
                                                if (hours > 9) {
                                                    count_down_tv.setText(hours + ":" + hourString + ":" + minsString);
                                                } else {
                                                    count_down_tv.setText("0" + hours + ":" + hourString + ":" + minsString);
                                                }
                                            } else {
                                                if (mins > 9) {
                                                    count_down_tv.setText(hourString + ":" + minsString);
                                                } else {
                                                    count_down_tv.setText("0" + mins + ":" + minsString);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        center.setVisibility(View.GONE);
                                        trace_time_finish_tv.setVisibility(View.VISIBLE);
                                        EventBus.getDefault().post(new GameOverFinishEvent());
                                        if (null == mTrip) {
                                            return;
                                        }
                                        if (mCreatedType == 0) {
                                            HttpRequestHelper
                                                    .getInstance()
                                                    .finishFugitiveTripByTrip(mTrip, GrabGameOverActivity.this);
                                        } else {
                                            HttpRequestHelper.getInstance()
                                                    .finishFugitiveTrip(mTrip, myTeam, GrabGameOverActivity.this);
                                        }
                                    }
                                }.start();

                                // Only on this path, where the game is already inside the safety
                                // window, is a request to provide trace equipment for the current
                                // role sent.
                                if (mTrip != null && myTeam != null) {
                                    HttpRequestHelper
                                            .getInstance()
                                            .provideTraceEquip(mTrip, myTeam, traceType, this);
                                }
                            }
                        }
                    }
                }
                // Sent right after any successful summary, formal or test, so the finish-result
                // view is filled in at once; the timers send the same request again when they
                // reach zero.
                if (mCreatedType == 0) {
                    HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip, this);
                } else {
                    HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, this);
                }
            }

        } else if (url.startsWith("api/mobile/manyFugitives/trace-finish-trip")) {
            LogUtils
                    .e(result);
            // Cleared before parsing so a reply without any status-0 fugitive leaves it false.
            isHasFugitive = false;
            // Parsed with the application's shared Gson instance.
            GrabTraceFinishBeanNew o = TasktourApplication.getGson().fromJson(result, GrabTraceFinishBeanNew.class);
            if (o.getCode() == 0) {
                List<GrabTraceFinishBeanNew.DataBean> data = o.getData();


                // An empty or missing data list skips all visibility updates below, leaving the
                // screen as it was.
                if (data != null && data.size() > 0) {
                    for (GrabTraceFinishBeanNew.DataBean dataBean : data) {
                        GrabTraceFinishBean bean = new GrabTraceFinishBean();
                        bean.setTitle(dataBean.getTeamName());
                        bean.setTeamId(dataBean.getTeamId());
                        List<GrabTraceFinishBean.ChildBean> childBeanList = new ArrayList<>();
                        List<GrabTraceFinishBeanNew.DataBean.FugitivesBean> fugitives = dataBean.getFugitives();
                        // The fugitives list of each team is assumed present; only a non-empty one
                        // builds child rows.
                        if (fugitives.size() > 0) {
                            for (GrabTraceFinishBeanNew.DataBean.FugitivesBean fugitivesBean : fugitives) {
                                GrabTraceFinishBean.ChildBean childBean = new GrabTraceFinishBean.ChildBean();
                                childBean.setImage(fugitivesBean.getImage());
                                childBean.setName(fugitivesBean.getName());
                                childBean.setUserId(fugitivesBean.getUserId());
                                childBean.setStatus(fugitivesBean.getStatus());
                                childBean.setCountTrackers(fugitivesBean.getCountTrackers());
                                // The tracker limit is the summary's team size minus one, e.g. a
                                // team of 5 allows 4 trackers; this needs the summary reply to
                                // have been handled first.
                                childBean.setMaxTeamTrackers(traceTeamTripSummary.getData()
                                        .getTeamMaxPeople() - 1);
                                childBean.setCatchUserId(fugitivesBean.getCatchUserId());
                                childBean.setCatchName(fugitivesBean.getCatchName());
                                childBean.setCatchImage(fugitivesBean.getCatchImage());
                                //如果跟自己的userid相等，拿到自己逃犯的status
                                if (fugitivesBean.getUserId() == fugitiveId) {
                                    fugitivesBean.getStatus();
                                }
                                //状态为 0 时标记存在逃犯
                                if (fugitivesBean.getStatus() == 0) {
                                    // Status 0 counts as a fugitive still present in the game.
                                    isHasFugitive = true;
                                }
                                childBeanList.add(childBean);
                            }
                            bean.setChildBeanList(childBeanList);
                        }


                    }
                    //正式游戏
                    if (mCreatedType == 0) {
                        // Formal games choose what to show from the summary's end time against the
                        // device clock.
                        if (mTrip != null) {
                            //判断任务是否进行中
                            if (TimeUtils.string2Millis(StringUtils.dateToString(traceTeamTripSummary.getData().getEndTime())) - TimeUtils.getNowMills() > 0) {
                                // While time remains, the countdown is shown unless the time-over
                                // notice is already up, so a timer that has already ended the game
                                // is not undone.
                                if (trace_time_finish_tv.getVisibility() != View.VISIBLE) {
                                    center.setVisibility(View.VISIBLE);
                                    trace_time_finish_tv.setVisibility(View.GONE);
                                }
                            } else {
                                // Once the end time has passed, the notice is shown and the stored
                                // trip is marked FINISH; a database failure is only printed and
                                // the screen stays as set.
                                center.setVisibility(View.GONE);
                                trace_time_finish_tv.setVisibility(View.VISIBLE);
                                try {
                                    DBManager.getInsatance().updateTrip(mTrip, "FINISH");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    } else {
                        // Test games always show the center countdown area after a finish result.
                        center.setVisibility(View.VISIBLE);
                    }

                }

            }

        } else if (url.startsWith("api/mobile/teams/action?type=LEAVE")) {
            //清除游戏
            try {
                JSONObject rootObject = new JSONObject(result);
                // optInt returns 0 when errorCode is absent, so a reply without that key takes the
                // success path.
                int code = rootObject.optInt("errorCode");
                if (code == 0) {
                    //清除成功
                    if (traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
                        traceLoadingDialog.dismiss();
                        traceLoadingDialog = null;
                    }
                    if (testClearDialog != null && testClearDialog.isShowing()) {
                        testClearDialog.dismiss();
                        testClearDialog = null;
                    }
                    try {
                        // Removing the trip from AppConfig is attempted but a failure is only
                        // printed; the caches are cleared either way.
                        AppConfig.getInstance().removeTrip(mTrip);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    //清空游戏缓存
                    SPUtils.getInstance("TRACE_COMMAND").clear();
                    // Both preference stores are cleared in full, not just this trip's entries.
                    SPUtils.getInstance("FIRST_TASK_BRIEF").clear();
                    // The close is delayed one second through finishHandler rather than done at
                    // once.
                    finishHandler.sendEmptyMessageDelayed(1,1000);
                } else {
                    //清除失败
                    if (traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
                        // On failure only the loading dialog goes away; the keep-or-clear dialog
                        // stays open so the user can retry or keep progress.
                        traceLoadingDialog.dismiss();
                    }
                    // A toast reports the failed clear; unparseable JSON skips this branch and
                    // just prints the exception, leaving the loading dialog up.
                    XToastUtil.showTraceTextToast(this, getString(R.string.clear_trip_fail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


}
