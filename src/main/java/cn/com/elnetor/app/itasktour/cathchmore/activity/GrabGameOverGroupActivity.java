/*
 * Shows the end-of-game screen of one group in the multi-fugitive trace mode and runs its
 * countdown. onCreate reads the trip and team from AppConfig and other values from the intent. It
 * puts one GameOverGroupFragment into a one-tab ViewPager and then asks for the team's trip
 * summary. Replies come back through onSuccess, which branches on the URL prefix. The summary
 * reply can start two chained CountDownTimers and then requests the trip's finish data. The
 * finish-data branch reads traceTeamTripSummary again, so it depends on the summary reply having
 * arrived first. mCreatedType selects formal mode (0) or team test mode, and that choice sets the
 * layout, the back button's behaviour and which finish request is sent.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.cathchmore.fragment.GameOverGroupFragment;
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

import app.net.HttpRequestHelper;

public class GrabGameOverGroupActivity extends BaseActivity {

    /**
     * Read from AppConfig in onCreate. When either is null, initView sends no request, so no
     * countdown starts.
     */
    private TripBean mTrip;
    private TeamInfoBean myTeam;

    private RelativeLayout center;
    private LinearLayout formalLl;
    private TextView testTv;

    private ImageView backMap;

    /**
     * Server-supplied current time from the summary. When it is null, the device clock is used
     * instead for the remaining-time math.
     */
    private Date cTime;
    private Date endTime;
    /**
     * Length of the final countdown phase in minutes. The code multiplies it by 60 * 1000, so 10
     * becomes 600000 ms.
     */
    private int saftyTime;

    private long teamId;
    /**
     * Starts as the intent extra (-1 when absent). The summary's myType replaces it before
     * provideTraceEquip uses it.
     */
    private int traceType;
    /**
     * 0 selects the formal layout and the finishFugitiveTripByTrip request. Any other value,
     * including the -1 default for a missing extra, selects test mode.
     */
    private int mCreatedType;

    private int fugitiveId = 0;
    /**
     * Reset to false on each finish-trip reply, then set to true when any listed fugitive has
     * status 0.
     */
    private boolean isHasFugitive;
    /**
     * Set by the summary reply. The finish-trip branch reads it again for the team size and the
     * end time.
     */
    private TraceTeamTripSummary traceTeamTripSummary;
    private TestClearDialog testClearDialog;
    private TraceLoadingDialog traceLoadingDialog;

    private TextView textTitle;
    private TextView count_down_tv;
    private TextView trace_time_finish_tv;
    private String groupName;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds the single GameOverGroupFragment that the adapter serves; getCount follows its size.
     */
    List<Fragment> fragments = new ArrayList<>();

    /**
     * Sends the summary request with request code 0, and its reply sets up all later steps.
     * Without both trip and team it returns early, and the screen keeps its initial state.
     */
    private void initView() {

        if (myTeam == null || mTrip == null) {
            return;
        }

        // 拿团队的汇总信息
        HttpRequestHelper.getInstance().getFugitiveTeamTripSummary(mTrip, myTeam, 0, this);

    }

    /**
     * Builds the leave-test dialog, or reuses it if it already exists. The clear button shows a
     * non-cancelable loading dialog and sends a LEAVE team action, whose reply is handled in
     * onSuccess.
     */
    private void showClearTestDialog() {

        if (testClearDialog == null) {
            testClearDialog = new TestClearDialog(this);
        }

        // Set on each call, so even a reused dialog can't be dismissed with back or an outside
        // tap; one of its two buttons must be used.
        testClearDialog.setCancelable(false);
        testClearDialog.setCanceledOnTouchOutside(false);

        TextView text = testClearDialog.findViewById(R.id.text);
        Button clearBtn = testClearDialog.findViewById(R.id.clear_btn);
        Button okBtn = testClearDialog.findViewById(R.id.ok_btn);
        // Keeping the progress only dismisses the dialog and closes the screen; no request is
        // sent.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testClearDialog.dismiss();
                finish();
            }
        });
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog is created once and reused. The LEAVE success branch sets it
                // to null, so a later tap builds a new one.
                if (traceLoadingDialog == null) {
                    traceLoadingDialog = new TraceLoadingDialog(GrabGameOverGroupActivity.this);
                }
                traceLoadingDialog.setCancelable(false);
                traceLoadingDialog.setCanceledOnTouchOutside(false);
                // Keeps the same dialog from being shown twice when clear is tapped again before
                // the reply arrives.
                if (!traceLoadingDialog.isShowing()) {
                    traceLoadingDialog.show();
                }

                HttpRequestHelper.getInstance().teamAction("LEAVE", myTeam, mTrip, GrabGameOverGroupActivity.this);
            }
        });
        text.setText("是否保留测试进度？");


        testClearDialog.show();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_game_over_group);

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

        //Android 8.0 以下调小倒计时字号
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            count_down_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }

        // The trip and team come from the shared AppConfig store, not the intent. Either may be
        // null, which initView checks before any request.
        mTrip = (TripBean) AppConfig.getInstance().get("bundle.trip");
        myTeam = (TeamInfoBean) AppConfig.getInstance().get("bundle.my.team");
        // Missing extras fall back to -1 for both types and 0 for teamId. A -1 mCreatedType is
        // then treated as test mode below.
        traceType = getIntent().getIntExtra("traceType", -1);
        mCreatedType = getIntent().getIntExtra("mCreatedType", -1);
        groupName = getIntent().getStringExtra("groupName");
        teamId = getIntent().getLongExtra("teamId", 0L);

        // A tab is added and selected by hand here. setupWithViewPager below rebuilds the tabs
        // from the adapter, so the title finally shown comes from getPageTitle.
        tabLayout.addTab(tabLayout.newTab().setText("第"+groupName));
        fragments.add(GameOverGroupFragment.newInstance(mTrip, myTeam, traceType, mCreatedType, teamId));

        TabLayout.Tab tab = tabLayout.getTabAt(0);
        // requireNonNull throws at once if there is no tab at index 0, instead of failing later on
        // a null tab.
        Objects.requireNonNull(tab).select();

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The adapter serves the fragments list by position. With one fragment, getCount is 1 and
        // the only position asked for is 0.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

                super.destroyItem(container, position, object);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // Each page gets groupName as its title, without the prefix the hand-made tab
                // used.
                return groupName;
            }
        });
        tabLayout.setupWithViewPager(viewPager);

        // Formal mode shows formalLl and hides testTv; any other value does the reverse.
        if (mCreatedType == 0) {
            formalLl.setVisibility(View.VISIBLE);
            testTv.setVisibility(View.GONE);
        } else {
            formalLl.setVisibility(View.GONE);
            testTv.setVisibility(View.VISIBLE);
        }
        backMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that ClickUtils.isFastDoubleClick reports as coming within 800 ms of the
                // last one is ignored.
                if (ClickUtils.isFastDoubleClick(v, 800L)) {
                    return;
                }
                // In formal mode the button just closes the screen. In test mode it first asks
                // whether to keep or clear the test progress.
                if (mCreatedType == 0) {
                    finish();
                } else { //包含组队测试
                    showClearTestDialog();
                }
            }
        });

        // Runs last, so the summary request goes out only after the views that its reply touches
        // have been looked up.
        initView();
    }

    @Override
    protected void onDestroy() {
        // Both timers are cancelled so neither keeps ticking or sends a finish request after the
        // screen is gone. Either may still be null if its phase never started.
        super.onDestroy();

        if (safeAreaCloseTimer != null){
            safeAreaCloseTimer.cancel();
        }
        if (safeAreaOpenTimer != null){
            safeAreaOpenTimer.cancel();
        }
    }

    /**
     * safeAreaCloseTimer runs the first phase under the title 距安全区开启 and starts safeAreaOpenTimer
     * when it ends. safeAreaOpenTimer runs the final phase under 距安全区关闭 and sends the finish
     * request.
     */
    private CountDownTimer safeAreaCloseTimer;
    private CountDownTimer safeAreaOpenTimer;

    @Override
    public void onError(String error, String url, int requestCode) {
        super.onError(error, url, requestCode);
        // Any failed request closes the non-cancelable loading dialog, so the screen isn't left
        // blocked behind it. The clear dialog stays open for another try.
        if (traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
            traceLoadingDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly in both modes, skipping the clear dialog that the
        // on-screen back button shows in test mode. Returning false leaves the key unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequest(String url, boolean canceled, boolean preempted) {
        super.onRequest(url, canceled, preempted);
    }

    @Override
    public void onSuccess(String response, String url, int requestCode) {
        super.onSuccess(response, url, requestCode);

        // Replies are told apart by URL prefix, and the LEAVE reply is matched together with its
        // query string. Team-status replies are ignored here.
        if (url.startsWith("api/mobile/manyFugitives/trace-team-status")) {
            // 队伍状态在此不处理

        } else if (url.startsWith("api/mobile/manyFugitives/trace-team-trip-summary")) {
            LogUtils.e(response);

            // Parsed with a fresh Gson and kept in the field, because the finish-trip branch reads
            // it again later.
            traceTeamTripSummary = new Gson().fromJson(response, TraceTeamTripSummary.class);
            if (traceTeamTripSummary.getCode() == 0) {
                TraceTeamTripSummary.DataBean dataBean = traceTeamTripSummary.getData();
                // The server's myType replaces the intent's traceType, so provideTraceEquip below
                // sends the server value.
                traceType = dataBean.getMyType();
                if (mCreatedType == 0) { //正式
                    endTime = dataBean.getEndTime();
                    cTime = dataBean.getcTime();
                    saftyTime = dataBean.getSaftyTime();


                    // Without an endTime no timer starts, and only the finish request below goes
                    // out.
                    if (endTime != null) {

                        // The current time comes from the server's cTime when present, otherwise
                        // from the device clock. Both dates pass through StringUtils.formatDate
                        // and TimeUtils.string2Millis to become epoch milliseconds.
                        long current = cTime != null ? TimeUtils.string2Millis(StringUtils.formatDate(cTime)) : TimeUtils.getNowMills();

                        long finishRemainTime = TimeUtils.string2Millis(StringUtils.formatDate(endTime)) - current;
                        long remainSafeTime = TimeUtils.string2Millis(StringUtils.formatDate(endTime)) - current;

                        //结束时间减去安全区时间得到安全倒计时
                        long downTime = remainSafeTime - saftyTime * 60 * 1000;

                        // Example with saftyTime 10 (600000 ms). With 30 minutes left, downTime is
                        // 1200000, so a 20-minute first phase runs, then a 10-minute second phase.
                        // With 5 minutes left, the first phase is skipped and one 5-minute timer
                        // runs. With zero or less left, no timer starts.
                        if (finishRemainTime > 0) {
                            //安全区开启前
                            if (finishRemainTime > saftyTime * 60 * 1000) {

                                textTitle.setText("距安全区开启");

                                if (downTime > 0) {

                                    // Ticks once per second, and the first phase ends as the final
                                    // saftyTime minutes begin.
                                    safeAreaCloseTimer = new CountDownTimer(downTime, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            // Splits the remaining time into days, hours, minutes
                                            // and seconds. 3725000 ms gives 0, 1, 2 and 5, shown
                                            // as 01:02:05. 125000 ms gives 0, 0, 2 and 5, shown as
                                            // 02:05, because zero hours are dropped.
                                            final long days = millisUntilFinished / (1000 * 60 * 60 * 24); //天
                                            final long hours = (millisUntilFinished - days * (1000 * 60 * 60 * 24))
                                                    / (1000 * 60 * 60); //小时
                                            final long minutes = (millisUntilFinished - days * (1000 * 60 * 60 * 24)
                                                    - hours * (1000 * 60 * 60)) / (1000 * 60); //分钟
                                            final long seconds = (millisUntilFinished - days * (1000 * 60 * 60 * 24)
                                                    - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / (1000); //秒
                                            String secondStr;
                                            String minuteStr;
                                            if (seconds > 9) {
                                                secondStr = String.valueOf(seconds);
                                            } else {
                                                secondStr = "0" + seconds;
                                            }

                                            if (minutes > 9) {
                                                minuteStr = String.valueOf(minutes);
                                            } else {
                                                if (minutes == 0) {
                                                    minuteStr = "00";
                                                } else {
                                                    minuteStr = "0" + minutes;
                                                }
                                            }

                                            // Days are folded into the hours: 90061000 ms (1 day,
                                            // 1 h, 1 min, 1 s) shows as 25:01:01.
                                            if (days > 0) {
                                                count_down_tv.setText(days * 24 + hours + ":" + minuteStr + ":" + secondStr);
                                            } else if (hours > 0) {
                                                if (hours > 9) {
                                                    count_down_tv.setText(hours + ":" + minuteStr + ":" + secondStr);
                                                } else {
                                                    count_down_tv.setText("0" + hours + ":" + minuteStr + ":" + secondStr);
                                                }
                                            } else {
                                                if (minutes > 9) {
                                                    count_down_tv.setText(minutes + ":" + secondStr);
                                                } else {
                                                    count_down_tv.setText("0" + minutes + ":" + secondStr);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFinish() {

                                            if (safeAreaCloseTimer != null) {
                                                safeAreaCloseTimer.cancel();
                                            }

                                            // Switches the same TextView to the second phase. That
                                            // phase runs exactly saftyTime minutes from this
                                            // moment, not from a fresh reading of the server end
                                            // time.
                                            textTitle.setText("距安全区关闭");

                                            long downTime = saftyTime * 60 * 1000;

                                            safeAreaOpenTimer = new CountDownTimer(downTime, 1000) {

                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    final long days = millisUntilFinished / (1000 * 60 * 60 * 24); //天
                                                    final long hours = (millisUntilFinished - days * (1000 * 60 * 60 * 24))
                                                            / (1000 * 60 * 60); //小时
                                                    final long minutes = (millisUntilFinished - days * (1000 * 60 * 60 * 24)
                                                            - hours * (1000 * 60 * 60)) / (1000 * 60); //分钟
                                                    final long seconds = (millisUntilFinished - days * (1000 * 60 * 60 * 24)
                                                            - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / (1000); //秒
                                                    String secondStr;
                                                    String minuteStr;
                                                    if (seconds > 9) {
                                                        secondStr = String.valueOf(seconds);
                                                    } else {
                                                        secondStr = "0" + seconds;
                                                    }

                                                    if (minutes > 9) {
                                                        minuteStr = String.valueOf(minutes);
                                                    } else {
                                                        if (minutes == 0) {
                                                            minuteStr = "00";
                                                        } else {
                                                            minuteStr = "0" + minutes;
                                                        }
                                                    }

                                                    if (days > 0) {
                                                        count_down_tv.setText(days * 24 + hours + ":" + minuteStr + ":" + secondStr);
                                                    } else if (hours > 0) {
                                                        if (hours > 9) {
                                                            count_down_tv.setText(hours + ":" + minuteStr + ":" + secondStr);
                                                        } else {
                                                            count_down_tv.setText("0" + hours + ":" + minuteStr + ":" + secondStr);
                                                        }
                                                    } else {
                                                        if (minutes > 9) {
                                                            count_down_tv.setText(minutes + ":" + secondStr);
                                                        } else {
                                                            count_down_tv.setText("0" + minutes + ":" + secondStr);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFinish() {
                                                    // The countdown is hidden and the finished text
                                                    // shown before the mTrip check, so the view changes
                                                    // even when no request can be sent.
                                                    center.setVisibility(View.GONE);
                                                    trace_time_finish_tv.setVisibility(View.VISIBLE);

                                                    if (mTrip == null) {
                                                        return;
                                                    }

                                                    // Formal mode finishes by trip alone, while test
                                                    // mode also passes the team.
                                                    if (mCreatedType == 0) {
                                                        //完结任务
                                                        HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip, GrabGameOverGroupActivity.this);
                                                    } else {
                                                        //组队测试
                                                        //完结任务
                                                        HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, GrabGameOverGroupActivity.this);
                                                    }

                                                }
                                            };
                                            safeAreaOpenTimer.start();
                                        }
                                    };
                                    safeAreaCloseTimer.start();

                                } else {
                                    center.setVisibility(View.GONE);
                                    trace_time_finish_tv.setVisibility(View.VISIBLE);
                                }
                            } else {
                                //安全区关闭前
                                if (safeAreaCloseTimer != null) {
                                    safeAreaCloseTimer.cancel();
                                }
                                // Here the screen enters the last phase directly. Only the second
                                // timer runs, sized to the whole time left until endTime.
                                textTitle.setText("距安全区关闭");

                                // Its onFinish repeats the end steps of the chained timer: hide
                                // the countdown, show the finished text and send the finish
                                // request for the current mode.
                                safeAreaOpenTimer = new CountDownTimer(finishRemainTime, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // Same conversion and formatting as the first-phase timer;
                                        // 599000 ms shows as 09:59.
                                        final long days = millisUntilFinished / (1000 * 60 * 60 * 24); //天
                                        final long hours = (millisUntilFinished - days * (1000 * 60 * 60 * 24))
                                                / (1000 * 60 * 60); //小时
                                        final long minutes = (millisUntilFinished - days * (1000 * 60 * 60 * 24)
                                                - hours * (1000 * 60 * 60)) / (1000 * 60); //分钟
                                        final long seconds = (millisUntilFinished - days * (1000 * 60 * 60 * 24)
                                                - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / (1000); //秒
                                        String secondStr;
                                        String minuteStr;
                                        if (seconds > 9) {
                                            secondStr = String.valueOf(seconds);
                                        } else {
                                            secondStr = "0" + seconds;
                                        }

                                        if (minutes > 9) {
                                            minuteStr = String.valueOf(minutes);
                                        } else {
                                            if (minutes == 0) {
                                                minuteStr = "00";
                                            } else {
                                                minuteStr = "0" + minutes;
                                            }
                                        }

                                        if (days > 0) {
                                            count_down_tv.setText(days * 24 + hours + ":" + minuteStr + ":" + secondStr);
                                        } else if (hours > 0) {
                                            if (hours > 9) {
                                                count_down_tv.setText(hours + ":" + minuteStr + ":" + secondStr);
                                            } else {
                                                count_down_tv.setText("0" + hours + ":" + minuteStr + ":" + secondStr);
                                            }
                                        } else {
                                            if (minutes > 9) {
                                                count_down_tv.setText(minutes + ":" + secondStr);
                                            } else {
                                                count_down_tv.setText("0" + minutes + ":" + secondStr);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        center.setVisibility(View.GONE);
                                        trace_time_finish_tv.setVisibility(View.VISIBLE);
                                        if (mTrip == null) {
                                            return;
                                        }

                                        if (mCreatedType == 0) {
                                            //完结任务
                                            HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip, GrabGameOverGroupActivity.this);
                                        } else {
                                            //组队测试
                                            //完结任务
                                            HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, GrabGameOverGroupActivity.this);
                                        }
                                    }
                                };
                                safeAreaOpenTimer.start();

                                // provideTraceEquip is sent only in this direct-to-last-phase
                                // case, using the traceType just taken from the summary.
                                if (mTrip != null
                                        && myTeam != null) {
                                    HttpRequestHelper.getInstance().provideTraceEquip(mTrip, myTeam, traceType, this);
                                }
                            }
                        }

                    }

                }
                // Whenever the summary code is 0, a finish request is sent here right away in both
                // modes, whatever the timing. Its reply, handled in the trace-finish-trip branch,
                // decides which of the countdown and the finished text is visible.
                if (mCreatedType == 0) {
                    //完结任务
                    HttpRequestHelper.getInstance().finishFugitiveTripByTrip(mTrip, GrabGameOverGroupActivity.this);
                } else {
                    //组队测试
                    //完结任务
                    HttpRequestHelper.getInstance().finishFugitiveTrip(mTrip, myTeam, GrabGameOverGroupActivity.this);
                }

            }
        } else if (url.startsWith("api/mobile/manyFugitives/trace-finish-trip")) {
            LogUtils.e(response);
            // Cleared before parsing, so it reflects only this reply's fugitives.
            isHasFugitive = false;

            // Parsed with the application's shared Gson instance rather than a new one.
            GrabTraceFinishBeanNew mTraceFinishBeanNews = TasktourApplication.getGson().fromJson(response, GrabTraceFinishBeanNew.class);
            if (mTraceFinishBeanNews.getCode() == 0) {

                List<GrabTraceFinishBeanNew.DataBean> dataBeans = mTraceFinishBeanNews.getData();
                // An empty or missing data list returns before any view changes, leaving the
                // countdown area as it was.
                if (dataBeans == null || dataBeans.size() <= 0) {
                    return;
                }
                for (GrabTraceFinishBeanNew.DataBean dataBean : dataBeans) {
                    // Each team maps to a GrabTraceFinishBean titled with the team name, with one
                    // ChildBean per fugitive. The child list is attached only when the team has at
                    // least one fugitive.
                    GrabTraceFinishBean mTraceFinishBeans = new GrabTraceFinishBean();
                    mTraceFinishBeans.setTitle(dataBean.getTeamName());
                    List<GrabTraceFinishBean.ChildBean> childBeanList = new ArrayList<>();
                    List<GrabTraceFinishBeanNew.DataBean.FugitivesBean> fugitivesBeans = dataBean.getFugitives();
                    if (fugitivesBeans.size() > 0) {

                        for (GrabTraceFinishBeanNew.DataBean.FugitivesBean feb : fugitivesBeans) {

                            GrabTraceFinishBean.ChildBean mTraceFinishBean = new GrabTraceFinishBean.ChildBean();
                            mTraceFinishBean.setImage(feb.getImage());
                            mTraceFinishBean.setName(feb.getName());
                            mTraceFinishBean.setUserId(feb.getUserId());
                            mTraceFinishBean.setStatus(feb.getStatus());
                            mTraceFinishBean.setCountTrackers(feb.getCountTrackers());
                            // The maximum tracker count is the summary's teamMaxPeople minus one,
                            // so 5 gives 4. This relies on traceTeamTripSummary from the earlier
                            // summary reply.
                            mTraceFinishBean.setMaxTeamTrackers(traceTeamTripSummary.getData().getTeamMaxPeople() - 1);
                            mTraceFinishBean.setCatchUserId(feb.getCatchUserId());
                            mTraceFinishBean.setCatchName(feb.getCatchName());
                            mTraceFinishBean.setCatchImage(feb.getCatchImage());


                            if (feb.getUserId() == fugitiveId) {
                                if (feb.getStatus() != 0) {
                                }
                            }

                            // Any fugitive with status 0 sets the flag, whichever team it belongs
                            // to.
                            if (feb.getStatus() == 0) {
                                isHasFugitive = true;
                            }

                            childBeanList.add(mTraceFinishBean);
                        }

                        mTraceFinishBeans.setChildBeanList(childBeanList);
                    }
                }

                // Formal mode compares the summary's endTime with the device clock at reply time
                // to choose the view.
                if (mCreatedType == 0) {
                    if (mTrip != null) {
                        //有倒计时
                        if (TimeUtils.string2Millis(StringUtils.formatDate(traceTeamTripSummary.getData().getEndTime())) - TimeUtils.getNowMills() > 0) {
                            // If a timer has already ended and shown the finished text, that view
                            // is kept and the countdown is not brought back.
                            if (trace_time_finish_tv.getVisibility() != View.VISIBLE) {
                                center.setVisibility(View.VISIBLE);
                                trace_time_finish_tv.setVisibility(View.GONE);
                            }
                        } else {
                            // Past the end time, the trip is marked FINISH in the local database.
                            // A failure is only printed, so the view change still stands.
                            center.setVisibility(View.GONE);
                            trace_time_finish_tv.setVisibility(View.VISIBLE);
                            try {
                                DBManager.getInsatance().updateTrip(mTrip, "FINISH");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else { //包含组队测试
                    // Test mode always shows the countdown area and leaves the finished text as it
                    // is.
                    center.setVisibility(View.VISIBLE);
                }
            }
        } else if (url.startsWith("api/mobile/teams/action?type=LEAVE")) {
            //测试出队
            try {
                // Reply to the LEAVE sent from the clear-progress dialog. A nonzero errorCode
                // shows a toast, closes the loading dialog and keeps the clear dialog open.
                JSONObject jo = new JSONObject(response);
                // optInt yields 0 when errorCode is absent, so a reply without the field counts as
                // success.
                int errorCode = jo.optInt("errorCode");
                if (errorCode != 0) {
                    if (traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
                        traceLoadingDialog.dismiss();
                    }
                    XToastUtil.showTraceTextToast(this, getString(R.string.clear_trip_fail));
                    return;
                } else {
                    // Both dialogs are set to null after being dismissed, so a later
                    // showClearTestDialog builds fresh ones.
                    if (traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
                        traceLoadingDialog.dismiss();
                        traceLoadingDialog = null;
                    }
                    if (testClearDialog != null && testClearDialog.isShowing()) {
                        testClearDialog.dismiss();
                        testClearDialog = null;
                    }
                }

                //清空原始保存的trip数据
                try {
                    // Clearing the stored trip may throw. The exception is printed, and the
                    // preference stores below are cleared anyway.
                    AppConfig.getInstance().clearTrip(mTrip);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Empties the whole TRACE_COMMAND and FIRST_TASK_BRIEF preference files, not
                // single keys.
                SPUtils.getInstance("TRACE_COMMAND").clear();
                SPUtils.getInstance("FIRST_TASK_BRIEF").clear();

                // The screen closes through finishHandler one second later rather than at once.
                finishHandler.sendEmptyMessageDelayed(1, 1000);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. handleMessage ignores the message's what value and just finishes the
     * activity.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            finish();
        }
    };

}
