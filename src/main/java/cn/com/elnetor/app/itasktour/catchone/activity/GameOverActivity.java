/*
 * Shows the end-of-chase screen for one trip and team. It fetches the team's trip summary and,
 * when not yet marked as seen, the team's result status, then runs safe-area countdowns and builds
 * a per-team list of fugitives from the server's results. onCreate reads the trip and team from
 * the AppConfig store and the trace and created types from intent extras, and every later step
 * reads those fields. A results response is used only after the summary has been stored, because
 * list building reads it; EventBus notices, timer ends and join replies all simply request the
 * results again. Test mode leaves through a LEAVE team action, while formal mode can start a
 * further pursuit through a join request with its own callback.
 */
package cn.com.elnetor.app.itasktour.catchone.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.catchone.dialog.PursuitOrderDialog;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.funbase.SafeAreaClosedEvent;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TraceFinishBean;
import cn.com.elnetor.app.itasktour.funbase.TraceFinishBeanNew;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamStatus;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.BreakRuleEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.NewFugitiverClickGoInEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.NewTrackerClickGoInEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceCatchUserEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceFinishScapeEvent;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.view.dialog.PersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TestClearDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TraceLoadingDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.itasktour.view.game.adapter.TraceFinishAdapter;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

/**
 * 结束页面
 */
public class GameOverActivity extends BaseActivity {
    /**
     * Close control; in test mode it opens the leave prompt instead of closing the screen.
     */
    private ImageView backMap;
    /**
     * Current trip, read from the AppConfig store in onCreate; most handlers return early while it
     * is null, and the results, join and leave requests all take it.
     */
    private TripBean mTrip;
    /**
     * The user's team from the same store; its id picks out the user's own team in results and
     * decides whether a notice toast concerns another team.
     */
    private TeamInfoBean myTeam;
    /**
     * Result dialog for traceType 1; each team-status response replaces it with a new instance
     * rather than reusing it.
     */
    private PersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;
    /**
     * Result dialog for traceType 2, handled the same way as the one above.
     */
    private TrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;
    /**
     * Last parsed summary; results responses are dropped until it is set, and its teamMaxPeople
     * and endTime feed the list rows and the formal-mode time check.
     */
    private TraceTeamTripSummary traceTeamTripSummary;
    private LinearLayout formalLl;
    private TextView testTv;
    private TextView textTitle;
    /**
     * Shows both countdowns as H:MM:SS or MM:SS; onCreate fixes its text size at 16dip below
     * Android O.
     */
    private TextView count_down_tv;
    // 追击订单确认
    private PursuitOrderDialog pursuitOrderDialog;
    private RecyclerView recyclerview;
    /**
     * Adapter rows, one per team that has fugitives; each results response builds a new list.
     */
    private List<TraceFinishBean> dataList;
    private TraceFinishAdapter adapter;
    /**
     * Trip end from the summary, set only in formal mode; also handed to the adapter in string
     * form.
     */
    private Date endTime;
    /**
     * Reference time from the summary; when present it replaces the device clock as the start
     * point for the first countdown.
     */
    private Date cTime;
    /**
     * Length of the final safe-area window in minutes, from the summary.
     */
    private int saftyTime;
    /**
     * User id of the fugitive offered by the last join reply, 0 until then; results responses
     * close the pursuit dialog once this fugitive's status is no longer 0.
     */
    private int fugitiveId = 0;
    /**
     * This and name hold the user's own tracker image and name, found in the summary's tracker
     * list when traceType is 2; the continue button sends them with the join request, and they
     * stay null otherwise.
     */
    private String image;
    private String name;
    private TextView continueTrackerTv;
    private RelativeLayout continueTrackerRl;
    private TestClearDialog testClearDialog;
    private TextView playNum;
    private TextView tracker_fail_dec;
    /**
     * True when at least one fugitive in the last results response has status 0; it decides
     * whether the bottom bar may offer more pursuit.
     */
    private boolean isHasFugitive;
    /**
     * One entry per status-0 fugitive: true while its countTrackers is below teamMaxPeople minus
     * one, so a single true lets the continue button show.
     */
    private List<Boolean> teamMaxPeopleList;
    /**
     * Outcome of the user's own team, from the status of its first fugitive, where 0 or 2 mean
     * failure; it is not reset per response, so it keeps its last value (false at start) when that
     * team or its fugitives are missing.
     */
    private boolean isSuccess;
    /**
     * Count of status-0 fugitives across all teams in the last results response.
     */
    private int number;
    //0--正式；其他--测试追击
    private int mCreatedType;
    /**
     * Countdown area; hidden once the trip time has run out.
     */
    private RelativeLayout center;
    /**
     * Shown in place of the countdown area when time is up.
     */
    private TextView trace_time_finish_tv;
    /**
     * User's role: 1 (marked fugitive in the code's comments) picks PersonEscapeOrInterceptDialog
     * and hides the bottom bar, 2 (tracker) picks the tracker dialog and the continue options. It
     * starts from the intent extra, -1 if absent, and the summary's myType replaces it.
     */
    private int traceType;
    /**
     * Non-cancelable progress dialog shown while the leave request runs; the success and error
     * branches for that URL both dismiss it.
     */
    private TraceLoadingDialog traceLoadingDialog;

    /**
     * Starts the two network reads once trip and team are known; both answers come back to
     * onSuccess. The summary is requested whenever both are set, the team status only while the
     * per-trip-and-team flag in the TRACE_RESULT_IS_SHOW preferences is false, which is also what
     * getBoolean returns for an absent key. With a null trip or team nothing is requested and the
     * layout keeps its defaults.
     */
    private void initView() {
        if (myTeam != null && mTrip != null) {
            HttpRequestHelper.getInstance().getTraceTeamTripSummary(mTrip, myTeam, 0, this);
            boolean isShow = SPUtils.getInstance("TRACE_RESULT_IS_SHOW").getBoolean("TRACE_RESULT_IS_SHOW_" + mTrip.getId() + "_" + myTeam.getId());
            if (!isShow) {
                //该用户没有查看当前结果
                HttpRequestHelper.getInstance().getTraceTeamStatus(mTrip.getId(), myTeam.getId(), this);
            }
        }
    }

    //显示退出测试追击弹框
    private void showClearTestDialog() {
        // The dialog is kept between calls and built anew only after a successful leave has set it
        // to null.
        if (testClearDialog == null) {
            testClearDialog = new TestClearDialog(this);
        }
        // Neither back nor an outside touch closes it, so the user must choose one of the two
        // buttons.
        testClearDialog.setCancelable(false);
        testClearDialog.setCanceledOnTouchOutside(false);
        TextView text = testClearDialog.findViewById(R.id.text);
        Button clear_btn = testClearDialog.findViewById(R.id.clear_btn);
        Button ok_btn = testClearDialog.findViewById(R.id.ok_btn);
        // Keeping progress just closes the screen without sending anything to the server.
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                testClearDialog.dismiss();
                GameOverActivity.this.finish();
            }
        });
        // Clearing progress shows the loading dialog and sends the LEAVE team action; onSuccess
        // and onError handle the outcome under the teams/action URL.
        clear_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (traceLoadingDialog == null) {
                    traceLoadingDialog = new TraceLoadingDialog(GameOverActivity.this);
                }
                traceLoadingDialog.setCancelable(false);
                traceLoadingDialog.setCanceledOnTouchOutside(false);
                if (!traceLoadingDialog.isShowing()) {
                    traceLoadingDialog.show();
                }
                //调接口，退出测试追击
                HttpRequestHelper.getInstance().teamAction("LEAVE", myTeam, mTrip, GameOverActivity.this);

            }
        });
        text.setText("是否保留测试进度？");
        testClearDialog.show();
    }

    /**
     * Closes the screen for any message it receives; the successful leave branch posts one with a
     * 1000 ms delay. The no-argument Handler binds to the looper of the thread that builds the
     * activity, which is the main thread.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            finish();
        }
    };


    /**
     * Rule-break notice from the event bus, delivered on the main thread so it may touch views.
     * Notices whose username is null, the text "null" or empty are ignored, as are all notices
     * while mTrip is null. For the current trip a toast appears only when the notice names another
     * team, and in either case the results are requested again, through finishTrace in formal mode
     * or finishTraceForTeam otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BreakRuleEvent(BreakRuleEvent event) {
        BreakRuleEvent.ActiondataBean actiondata = event.getActiondata();
        if (actiondata.getUsername() == null || actiondata.getUsername().equals("null") || actiondata.getUsername().equals(""))
            return;
        if (mTrip == null) {
            return;
        }
        long tripId = mTrip.getId();
        long teamid = myTeam.getId();
        if (tripId == event.getTripid()) {
            if (teamid != event.getTeamid()) {//不是自己所在的队伍
                XToastUtil.showFigutiveBreakRuleToast(this, CommonUtil.getImagePath(event.getActiondata().getAvatar(), null, 0),
                        event.getActiondata().getUsername(), event.getActiondata().getOid());
            }
        }
        // 如果是这行任务，就调用finishTrace
        if (event.getTripid() == mTrip.getId().longValue()) {
            // 获取追击计划的结果
            if (mCreatedType == 0) {
                HttpRequestHelper.getInstance().finishTrace(mTrip, this);
            } else {
                // 模拟追击
                HttpRequestHelper.getInstance().finishTraceForTeam(mTrip, myTeam, this);
            }
        }
    }

    /**
     * Adds the exit animation to every close path, including the delayed handler, the back key,
     * backMap and the leave prompt.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.layout_center, R.anim.layout_up_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation, paired with the exit animation in finish.
        overridePendingTransition(R.anim.layout_down_up, R.anim.layout_center);
        setContentView(R.layout.activity_game_over);
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .navigationBarColor(R.color.main_black)
                .init();
        // Registered for the whole life of the activity; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        backMap =  findViewById(R.id.backMap);
        center =  findViewById(R.id.center);
        formalLl =  findViewById(R.id.formalLl);
        testTv = findViewById(R.id.testTv);
        textTitle = findViewById(R.id.textTitle);
        count_down_tv = findViewById(R.id.count_down_tv);
        trace_time_finish_tv = findViewById(R.id.trace_time_finish_tv);
        recyclerview = findViewById(R.id.recyclerview);
        continueTrackerTv = findViewById(R.id.continueTrackerTv);
        continueTrackerRl = findViewById(R.id.continueTrackerRl);
        playNum = findViewById(R.id.playNum);
        tracker_fail_dec = findViewById(R.id.tracker_fail_dec);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            count_down_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);//设置TextView大小
        }
        // Trip and team come from the shared AppConfig store rather than the intent; when either
        // is null, initView sends no request.
        mTrip = (TripBean) AppConfig.getInstance().get("bundle.trip");
        myTeam = (TeamInfoBean) AppConfig.getInstance().get("bundle.my.team");
        // Both extras default to -1 when missing; a -1 mCreatedType counts as test mode
        // throughout, since only 0 is treated as formal.
        traceType = getIntent().getIntExtra("traceType", -1);
        mCreatedType = getIntent().getIntExtra("mCreatedType", -1);
        if (mCreatedType == 0) {
            //正式
            formalLl.setVisibility(View.VISIBLE);
            testTv.setVisibility(View.GONE);
        } else {
            formalLl.setVisibility(View.GONE);
            testTv.setVisibility(View.VISIBLE);
        }

        backMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click within 800 ms of the previous one is ignored.
                if (ClickUtils.isFastClick(view, 800L)) return;
                if (mCreatedType == 0) {
                    finish();
                } else {
                    //显示退出测试追击弹框
                    showClearTestDialog();
                }
            }
        });

        // Asks the server to join another pursuit with type 2 and the name and image taken from
        // the summary; the reply goes to httpRequestHelperListener, not to onSuccess.
        continueTrackerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick(view, 800L)) return;
                if (mTrip != null) {
                    // 调用继续追的事件
                    HttpRequestHelper.getInstance().joinTraceType(mTrip.getId(),
                            0L, 2, mCreatedType, name, image, "", httpRequestHelperListener);
                }
            }
        });

        // The bottom bar only reacts in test mode, where it carries the exit text and opens the
        // leave prompt.
        continueTrackerRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCreatedType != 0) {
                    //显示退出测试追击弹框
                    showClearTestDialog();
                }
            }
        });

        // Requests go out only after every view and listener exists, since their responses write
        // to those views.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling both timers stops their onFinish from changing views and requesting results
        // after the screen is gone.
        if (safeAreaCloseTimer != null) {
            safeAreaCloseTimer.cancel();
        }

        if (safeAreaOpenTimer != null) {
            safeAreaOpenTimer.cancel();
        }
        // An open pursuit dialog is closed together with the screen.
        if (pursuitOrderDialog != null && pursuitOrderDialog.isShowing()) {
            pursuitOrderDialog.dismiss();
        }
        // Pairs with the registration in onCreate so no further notices reach this instance.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any safe-area-closed event, with no trip-id check, requests the results again for formal or
     * test mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void safeAreaClosed(SafeAreaClosedEvent event) {
        if (mTrip == null) {
            return;
        }
        if (mCreatedType == 0) {
            //正式
            HttpRequestHelper.getInstance().finishTrace(mTrip, this);
        } else {
            //模拟
            HttpRequestHelper.getInstance().finishTraceForTeam(mTrip, myTeam, this);
        }
    }

    /**
     * Same refresh as safeAreaClosed for this event type; the event's content is not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewFugitiverClickGoIn(NewFugitiverClickGoInEvent event) {
        if (mTrip == null) {
            return;
        }
        if (mCreatedType == 0) {
            //正式
            HttpRequestHelper.getInstance().finishTrace(mTrip, this);
        } else {
            //模拟
            HttpRequestHelper.getInstance().finishTraceForTeam(mTrip, myTeam, this);
        }
    }

    /**
     * Same refresh again for this event type, also without reading the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewTrackerClickGoIn(NewTrackerClickGoInEvent event) {
        if (mTrip == null) {
            return;
        }
        if (mCreatedType == 0) {
            //正式
            HttpRequestHelper.getInstance().finishTrace(mTrip, this);
        } else {
            //模拟
            HttpRequestHelper.getInstance().finishTraceForTeam(mTrip, myTeam, this);
        }
    }

    /**
     * Catch notice: same filtering and refresh as BreakRuleEvent, but the toast for another team
     * uses the caught style.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceCatchUserEvent(TraceCatchUserEvent event) {
        TraceCatchUserEvent.ActiondataBean actiondata = event.getActiondata();
        if (actiondata.getUsername() == null || actiondata.getUsername().equals("null") || actiondata.getUsername().equals(""))
            return;
        if (mTrip == null) {
            return;
        }
        long tripId = mTrip.getId();
        long teamid = myTeam.getId();
        if (tripId == event.getTripid()) {
            if (teamid != event.getTeamid()) {//不是自己所在的队伍
                XToastUtil.showFigutiveCaughtToast(this, CommonUtil.getImagePath(event.getActiondata().getAvatar(), null, 0),
                        event.getActiondata().getUsername(), event.getActiondata().getOid());
            }
        }

        // 如果是这行任务，就调用finishTrace
        if (event.getTripid() == mTrip.getId().longValue()) {
            if (mCreatedType == 0) {
                //正式
                // 获取追击计划的结果
                HttpRequestHelper.getInstance().finishTrace(mTrip, this);
            } else {
                // 获取模拟追击计划的结果
                HttpRequestHelper.getInstance().finishTraceForTeam(mTrip, myTeam, this);
            }
        }
    }

    /**
     * Escape notice: same filtering and refresh as the other notices; the toast uses the escape
     * style and passes -1 instead of 0 to getImagePath.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceFinishScapeEvent(TraceFinishScapeEvent event) {
        TraceFinishScapeEvent.ActiondataBean actiondata = event.getActiondata();
        if (actiondata.getUsername() == null || actiondata.getUsername().equals("null") || actiondata.getUsername().equals(""))
            return;
        if (mTrip == null) {
            return;
        }
        long tripId = mTrip.getId();
        long teamid = myTeam.getId();
        if (tripId == event.getTripid()) {
            if (teamid != event.getTeamid()) {//不是自己所在的队伍
                XToastUtil.showFigutiveEscapeToast(this, CommonUtil.getImagePath(event.getActiondata().getAvatar(), null, -1),
                        event.getActiondata().getUsername(), event.getActiondata().getOid());
            }
        }
        // 如果是这行任务，就调用finishTrace
        if (event.getTripid() == mTrip.getId().longValue()) {
            if (mCreatedType == 0) {
                //正式
                // 获取追击计划的结果
                HttpRequestHelper.getInstance().finishTrace(mTrip, this);
            } else {
                HttpRequestHelper.getInstance().finishTraceForTeam(mTrip, myTeam, this);
            }
        }
    }

    /**
     * Two chained countdowns: the close timer runs until the final saftyTime window starts, then
     * its onFinish starts the open timer for that window. Either may be null; onDestroy cancels
     * whichever exists.
     */
    private CountDownTimer safeAreaCloseTimer;
    private CountDownTimer safeAreaOpenTimer;

    /**
     * Dispatches every response sent with this activity as listener by URL prefix: team status
     * opens a result dialog, the summary sets up timers and asks for results, the results build
     * the list and bottom bar, and the LEAVE action ends test mode. Other URLs only reach the
     * superclass.
     */
    @Override
    public void onSuccess(String response, String url, int requestCode) {
        super.onSuccess(response, url, requestCode);
        if (url.startsWith("api/mobile/trace-team-status")) {
            // 追击队伍的状态
            LogUtils.e(response);
            // Parsed with the application's shared Gson; a non-zero code leaves the screen
            // unchanged.
            TraceTeamStatus traceTeamStatus = TasktourApplication.getGson().fromJson(response, TraceTeamStatus.class);
            if (traceTeamStatus.getCode() == 0) {
                TraceTeamStatus.DataBean data = traceTeamStatus.getData();
                int status = data.getStatus();
                // Status 1 is a catch: the dialog receives both the fugitive's and the catcher's
                // image and name with mode 1. Each branch dismisses an open dialog of the same
                // kind, builds a new one, swallows the back key and marks the trip finished. A
                // traceType other than 1 or 2 shows nothing; here traceType is still the intent
                // value unless the summary reply has already replaced it.
                if (status == 1) {
                    //逃亡者被成功接住
                    if (traceType == 1) {
                        if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.dismiss();
                        }
                        personEscapeOrInterceptDialog = new PersonEscapeOrInterceptDialog(mTrip, myTeam,
                                GameOverActivity.this, data.getImage(), data.getCatchImage(),
                                data.getName(), data.getOid(), data.getCatchName(), 1, -1);
                        if (!personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.show();
                        }
                        personEscapeOrInterceptDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Returning true for back consumes both press and release, so back
                                // cannot close the dialog.
                                return event.getKeyCode() == KeyEvent.KEYCODE_BACK; //拦截返回键
                            }
                        });
                        // Marks the in-memory trip as finished once a result dialog is up.
                        mTrip.setFinish(true);
                    } else if (traceType == 2) {
                        //逃亡者被成功接住
                        if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                            trackerPersonEscapeOrInterceptDialog.dismiss();
                        }
                        trackerPersonEscapeOrInterceptDialog = new TrackerPersonEscapeOrInterceptDialog(mTrip, myTeam,
                                GameOverActivity.this, data.getImage(), data.getCatchImage(),
                                data.getName(), data.getOid(), data.getCatchName(), 1, -1);
                        if (!trackerPersonEscapeOrInterceptDialog.isShowing()) {
                            trackerPersonEscapeOrInterceptDialog.show();
                        }
                        trackerPersonEscapeOrInterceptDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                return event.getKeyCode() == KeyEvent.KEYCODE_BACK; //拦截返回键
                            }
                        });
                        mTrip.setFinish(true);
                    }
                } else if (status == 2) {
                    //逃亡者逃逸成功
                    if (traceType == 1) {
                        // Status 2 is an escape: the catcher fields are empty strings and the mode
                        // is 2.
                        if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.dismiss();
                        }
                        personEscapeOrInterceptDialog = new PersonEscapeOrInterceptDialog(mTrip, myTeam,
                                GameOverActivity.this, data.getImage(), "",
                                data.getName(), data.getOid(), "", 2, -1);
                        if (!personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.show();
                        }
                        personEscapeOrInterceptDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                return event.getKeyCode() == KeyEvent.KEYCODE_BACK; //拦截返回键
                            }
                        });
                        mTrip.setFinish(true);
                    } else if (traceType == 2) {
                        //逃亡者逃逸成功
                        if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                            trackerPersonEscapeOrInterceptDialog.dismiss();
                        }
                        trackerPersonEscapeOrInterceptDialog = new TrackerPersonEscapeOrInterceptDialog(mTrip, myTeam,
                                GameOverActivity.this, data.getImage(), "",
                                data.getName(), data.getOid(), "", 2, -1);
                        if (!trackerPersonEscapeOrInterceptDialog.isShowing()) {
                            trackerPersonEscapeOrInterceptDialog.show();
                        }
                        trackerPersonEscapeOrInterceptDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                return event.getKeyCode() == KeyEvent.KEYCODE_BACK; //拦截返回键
                            }
                        });
                        mTrip.setFinish(true);
                    }
                } else if (status == 3 || status == 4 || status == 5 || status == 6 || status == 7) {
                    // Statuses 3 to 7 share mode 4 and pass the raw status as the last argument
                    // for the dialog to tell them apart; any other status opens nothing.
                    if (traceType == 1) {
                        if (personEscapeOrInterceptDialog != null && personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.dismiss();
                        }
                        personEscapeOrInterceptDialog = new PersonEscapeOrInterceptDialog(mTrip, myTeam,
                                GameOverActivity.this, data.getImage(), "",
                                data.getName(), data.getOid(), "", 4, status);
                        if (!personEscapeOrInterceptDialog.isShowing()) {
                            personEscapeOrInterceptDialog.show();
                        }
                        personEscapeOrInterceptDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                return event.getKeyCode() == KeyEvent.KEYCODE_BACK; //拦截返回键
                            }
                        });
                        mTrip.setFinish(true);

                    } else if (traceType == 2) {
                        if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                            trackerPersonEscapeOrInterceptDialog.dismiss();
                        }
                        trackerPersonEscapeOrInterceptDialog = new TrackerPersonEscapeOrInterceptDialog(mTrip, myTeam,
                                GameOverActivity.this, data.getImage(), "",
                                data.getName(), data.getOid(), "", 4, status);
                        if (!trackerPersonEscapeOrInterceptDialog.isShowing()) {
                            trackerPersonEscapeOrInterceptDialog.show();
                        }
                        trackerPersonEscapeOrInterceptDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                return event.getKeyCode() == KeyEvent.KEYCODE_BACK; //拦截返回键
                            }
                        });
                        mTrip.setFinish(true);
                    }
                }

            }
        } else if (url.startsWith("api/mobile/trace-team-trip-summary")) {
            LogUtils.e(response);
            // Uses a fresh Gson rather than the application one; the parsed object is stored
            // because the results branch depends on it.
            traceTeamTripSummary = new Gson().fromJson(response, TraceTeamTripSummary.class);
            if (traceTeamTripSummary.getCode() == 0) {

                TraceTeamTripSummary.DataBean data = traceTeamTripSummary.getData();
                // The server's myType replaces the intent's traceType for every later decision on
                // this screen.
                traceType = data.getMyType();

                // Countdowns run only in formal mode; test mode goes straight to requesting
                // results.
                if (mCreatedType == 0) {
                    //正式追击
                    endTime = data.getEndTime();
                    cTime = data.getcTime();
                    saftyTime = data.getSaftyTime();//分钟
                    if (endTime != null) {
                        long currentTime;
                        if (cTime != null) {
                            // Both dates pass through string form and back to milliseconds; when
                            // cTime is present it stands in for the device clock.
                            currentTime = TimeUtils.string2Millis(StringUtils.dateToString(cTime));
                        } else {
                            currentTime = TimeUtils.getNowMills();
                        }
                        long endTimeMill = TimeUtils.string2Millis(StringUtils.dateToString(endTime));
                        // Remaining trip time in milliseconds. Example: endTime 10:00, cTime 9:00
                        // and saftyTime 20 give 3,600,000 here.
                        long seconde = endTimeMill - currentTime;
                        // Time until the last saftyTime minutes begin; saftyTime * 60 * 1000 is
                        // evaluated in int before the subtraction. In the example this is
                        // 3,600,000 - 1,200,000 = 2,400,000.
                        long closeAreaMill = endTimeMill - currentTime - saftyTime * 60 * 1000;
                        //如果行程时间未结束
                        if (seconde > 0) {
                            // More than the window remains, so the screen first counts down to the
                            // window's start (40 minutes in the example) and then runs the window
                            // itself (20 minutes).
                            if (seconde > saftyTime * 60 * 1000) {
                                //现在不是关闭安全区时间内
                                textTitle.setText("距安全区开启");
                                if (closeAreaMill > 0) {
                                    //开启现在安全区
                                    safeAreaCloseTimer = new CountDownTimer(closeAreaMill, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {

                                            // 计算出剩余的天数
                                            long day = millisUntilFinished / (24 * 60 * 60 * 1000);
                                            // 计算剩余小时
                                            long hour = (millisUntilFinished - day * 24 * 60 * 60 * 1000)
                                                    / (60 * 60 * 1000);
                                            // 计算剩余分钟
                                            long minute = (millisUntilFinished - day * 24 * 60 * 60 * 1000 - hour
                                                    * 60 * 60 * 1000) / (60 * 1000);
                                            // 计算剩余的秒
                                            long second = (millisUntilFinished - day * 24 * 60 * 60 * 1000 - hour
                                                    * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;

                                            // 分 位为一位时添加0显示
                                            String str_minute;
                                            // The remaining time has been split into days, hours,
                                            // minutes and seconds by repeated subtraction and
                                            // integer division; minutes and seconds are padded to
                                            // two digits. Example: 3,725,000 ms is 0 days, 1 hour,
                                            // 2 minutes, 5 seconds and shows 01:02:05; 90,061,000
                                            // ms folds its day into hours and shows 25:01:01;
                                            // 125,000 ms shows 02:05.
                                            if (minute > 9) {
                                                str_minute = minute + "";
                                            } else {
                                                if (minute != 0) {
                                                    str_minute = "0" + minute;
                                                } else {
                                                    str_minute = "00";
                                                }
                                            }
                                            // 秒 位为一位时添加0显示
                                            String str_second;
                                            if (second > 9) {
                                                str_second = second + "";
                                            } else {
                                                str_second = "0" + second;
                                            }

                                            // 判断是否有天，有天的话拼接上；没有就显示小时
                                            if (day > 0) {
                                                // TextView显示
                                                count_down_tv.setText(day * 24 + hour + ":" + str_minute
                                                        + ":" + str_second);
                                            } else if (hour > 0) {
                                                // 时位为一位时添加0显示
                                                String str_hour;
                                                if (hour > 9) {
                                                    str_hour = hour + "";
                                                    // TextView显示
                                                    count_down_tv.setText(str_hour + ":" + str_minute
                                                            + ":" + str_second);
                                                } else {
                                                    str_hour = "0" + hour;
                                                    // TextView显示
                                                    count_down_tv.setText(str_hour + ":" + str_minute
                                                            + ":" + str_second);
                                                }

                                            } else {
                                                // Under an hour only minutes and seconds show, with
                                                // a leading zero when minutes are below ten.
                                                if (minute > 9) {
                                                    count_down_tv.setText(minute + ":" + str_second);
                                                } else {
                                                    // 没有天数和小时就显示分秒
                                                    count_down_tv.setText("0" + minute + ":" + str_second);
                                                }

                                            }
                                        }

                                        // When the first countdown ends, the title switches to the
                                        // closing text and a second timer covers the full
                                        // saftyTime window.
                                        @Override
                                        public void onFinish() {
                                            if (safeAreaCloseTimer != null) {
                                                safeAreaCloseTimer.cancel();
                                            }
                                            textTitle.setText("距安全区关闭");
                                            long openAreaMill = saftyTime * 60 * 1000;
                                            safeAreaOpenTimer = new CountDownTimer(openAreaMill, 1000) {

                                                // Same breakdown and padding as the first
                                                // countdown's onTick.
                                                @Override
                                                public void onTick(long millisUntilFinished) {

                                                    // 计算出剩余的天数
                                                    long day = millisUntilFinished / (24 * 60 * 60 * 1000);
                                                    // 计算剩余小时
                                                    long hour = (millisUntilFinished - day * 24 * 60 * 60 * 1000)
                                                            / (60 * 60 * 1000);
                                                    // 计算剩余分钟
                                                    long minute = (millisUntilFinished - day * 24 * 60 * 60 * 1000 - hour
                                                            * 60 * 60 * 1000) / (60 * 1000);
                                                    // 计算剩余的秒
                                                    long second = (millisUntilFinished - day * 24 * 60 * 60 * 1000 - hour
                                                            * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;

                                                    // 分 位为一位时添加0显示
                                                    String str_minute;
                                                    if (minute > 9) {
                                                        str_minute = minute + "";
                                                    } else {
                                                        if (minute != 0) {
                                                            str_minute = "0" + minute;
                                                        } else {
                                                            str_minute = "00";
                                                        }
                                                    }
                                                    // 秒 位为一位时添加0显示
                                                    String str_second;
                                                    if (second > 9) {
                                                        str_second = second + "";
                                                    } else {
                                                        str_second = "0" + second;
                                                    }

                                                    // 判断是否有天，有天的话拼接上；没有就显示小时
                                                    if (day > 0) {
                                                        // TextView显示
                                                        count_down_tv.setText(day * 24 + hour + ":" + str_minute
                                                                + ":" + str_second);
                                                    } else if (hour > 0) {
                                                        // 时位为一位时添加0显示
                                                        String str_hour;
                                                        if (hour > 9) {
                                                            str_hour = hour + "";
                                                            // TextView显示
                                                            count_down_tv.setText(str_hour + ":" + str_minute
                                                                    + ":" + str_second);
                                                        } else {
                                                            str_hour = "0" + hour;
                                                            // TextView显示
                                                            count_down_tv.setText(str_hour + ":" + str_minute
                                                                    + ":" + str_second);
                                                        }

                                                    } else {
                                                        if (minute > 9) {
                                                            count_down_tv.setText(minute + ":" + str_second);
                                                        } else {
                                                            // 没有天数和小时就显示分秒
                                                            count_down_tv.setText("0" + minute + ":" + str_second);
                                                        }

                                                    }
                                                }

                                                // 定时结束后执行方法
                                                @Override
                                                public void onFinish() {
                                                    // At the end of the window the countdown area and
                                                    // bottom bar give way to the finished text, and the
                                                    // results are requested once more.
                                                    center.setVisibility(View.GONE);
                                                    continueTrackerRl.setVisibility(View.GONE);
                                                    trace_time_finish_tv.setVisibility(View.VISIBLE);
                                                    if (mTrip == null) {
                                                        return;
                                                    }
                                                    if (mCreatedType == 0) {
                                                        //正式
                                                        HttpRequestHelper.getInstance().finishTrace(mTrip, GameOverActivity.this);
                                                    } else {
                                                        //模拟
                                                        HttpRequestHelper.getInstance().finishTraceForTeam(mTrip, myTeam, GameOverActivity.this);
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
                                //现在是关闭安全区时间内
                                if (safeAreaCloseTimer != null) {
                                    safeAreaCloseTimer.cancel();
                                }
                                // Already inside the final window, so a single countdown runs for
                                // the whole remaining time. Example: 600,000 ms left with
                                // saftyTime 20 runs only this timer, starting at 10:00.
                                textTitle.setText("距安全区关闭");
                                //关闭现在是安全区
                                safeAreaOpenTimer = new CountDownTimer(seconde, 1000) {

                                    @Override
                                    public void onTick(long millisUntilFinished) {

                                        // 计算出剩余的天数
                                        long day = millisUntilFinished / (24 * 60 * 60 * 1000);
                                        // 计算剩余小时
                                        long hour = (millisUntilFinished - day * 24 * 60 * 60 * 1000)
                                                / (60 * 60 * 1000);
                                        // 计算剩余分钟
                                        long minute = (millisUntilFinished - day * 24 * 60 * 60 * 1000 - hour
                                                * 60 * 60 * 1000) / (60 * 1000);
                                        // 计算剩余的秒
                                        long second = (millisUntilFinished - day * 24 * 60 * 60 * 1000 - hour
                                                * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;

                                        // 分 位为一位时添加0显示
                                        String str_minute;
                                        if (minute > 9) {
                                            str_minute = minute + "";
                                        } else {
                                            if (minute != 0) {
                                                str_minute = "0" + minute;
                                            } else {
                                                str_minute = "00";
                                            }
                                        }
                                        // 秒 位为一位时添加0显示
                                        String str_second;
                                        if (second > 9) {
                                            str_second = second + "";
                                        } else {
                                            str_second = "0" + second;
                                        }

                                        // 判断是否有天，有天的话拼接上；没有就显示小时
                                        if (day > 0) {
                                            // TextView显示
                                            count_down_tv.setText(day * 24 + hour + ":" + str_minute
                                                    + ":" + str_second);
                                        } else if (hour > 0) {
                                            // 时位为一位时添加0显示
                                            String str_hour;
                                            if (hour > 9) {
                                                str_hour = hour + "";
                                                // TextView显示
                                                count_down_tv.setText(str_hour + ":" + str_minute
                                                        + ":" + str_second);
                                            } else {
                                                str_hour = "0" + hour;
                                                // TextView显示
                                                count_down_tv.setText(str_hour + ":" + str_minute
                                                        + ":" + str_second);
                                            }

                                        } else {
                                            if (minute > 9) {
                                                count_down_tv.setText(minute + ":" + str_second);
                                            } else {
                                                // 没有天数和小时就显示分秒
                                                count_down_tv.setText("0" + minute + ":" + str_second);
                                            }

                                        }
                                    }

                                    // 定时结束后执行方法
                                    @Override
                                    public void onFinish() {
                                        // Same end handling as the chained timer's onFinish.
                                        center.setVisibility(View.GONE);
                                        continueTrackerRl.setVisibility(View.GONE);
                                        trace_time_finish_tv.setVisibility(View.VISIBLE);
                                        if (mTrip == null) {
                                            return;
                                        }
                                        if (mCreatedType == 0) {
                                            //正式
                                            HttpRequestHelper.getInstance().finishTrace(mTrip, GameOverActivity.this);
                                        } else {
                                            //模拟
                                            HttpRequestHelper.getInstance().finishTraceForTeam(mTrip, myTeam, GameOverActivity.this);
                                        }
                                    }
                                };
                                safeAreaOpenTimer.start();

                                // Equipment is requested, with this activity as listener, only on
                                // this path, where the summary arrives during the final window.
                                if (mTrip != null && myTeam != null) {
                                    HttpRequestHelper.getInstance().provideEquip(mTrip, myTeam, traceType, GameOverActivity.this);
                                }

                            }
                        }
                    }
                }

                // Requested in both modes after every summary; this is the request that fills the
                // list, since any results that arrived before the summary was stored were dropped.
                if (mCreatedType == 0) {
                    //正式
                    // 获取追击计划的结果
                    HttpRequestHelper.getInstance().finishTrace(mTrip, this);
                } else {
                    HttpRequestHelper.getInstance().finishTraceForTeam(mTrip, myTeam, this);
                }

                // A tracker finds its own entry by user id; when several match, the last one wins,
                // and name and image stay unset when none match.
                if (traceType == 2) {
                    List<TraceTeamTripSummary.DataBean.TrackerBean> tracker = data.getTracker();
                    if (tracker != null && tracker.size() > 0) {
                        for (TraceTeamTripSummary.DataBean.TrackerBean trackerBean : tracker) {
                            if (UserInfoBean.getMyInfo().getId().longValue() == trackerBean.getUserId()) {
                                name = trackerBean.getName();
                                image = trackerBean.getImage();
                            }
                        }
                    }
                }


            }
        } else if (url.startsWith("api/mobile/trace-finish-trip")) {
            LogUtils.e(response);
            // The summary response requests the results again once it has set this field.
            if (traceTeamTripSummary == null) {
                return;
            }
            //队伍最大人数是否小于最大人数
            if (teamMaxPeopleList == null) {
                // Per-response state is reset before parsing, so the flags, counts and list below
                // describe only this response.
                teamMaxPeopleList = new ArrayList<>();
            }
            teamMaxPeopleList.clear();
            isHasFugitive = false;//追击完成页面是否有逃亡者
            number = 0;//正在逃逸人数
            TraceFinishBeanNew traceFinishBean = TasktourApplication.getGson().fromJson(response, TraceFinishBeanNew.class);
            // A non-zero code leaves the previous list and bottom bar as they were.
            if (traceFinishBean.getCode() == 0) {
                List<TraceFinishBeanNew.DataBean> data = traceFinishBean.getData();
                // A new field list is made even for empty data; in that case nothing below runs
                // and the recycler keeps its old adapter.
                dataList = new ArrayList<>();
                if (data != null && data.size() > 0) {
                    for (TraceFinishBeanNew.DataBean dataBean : data) {

                        TraceFinishBean teamBean = new TraceFinishBean();
                        teamBean.setTitle(dataBean.getTeamName());
                        // This local list shadows the field of the same name, which is why the
                        // field is reached through this.dataList.
                        List<TraceFinishBean.ChildBean> dataList = new ArrayList<>();
                        // Only the user's own team sets isSuccess, from its first fugitive's
                        // status.
                        if (myTeam != null && myTeam.getId().longValue() == dataBean.getTeamId()) {
                            List<TraceFinishBeanNew.DataBean.FugitivesBean> fugitives = dataBean.getFugitives();
                            if (fugitives != null && fugitives.size() > 0) {
                                int status = fugitives.get(0).getStatus();
                                if (status == 0 || status == 2) {
                                    isSuccess = false;//失败
                                } else {
                                    isSuccess = true;//成功

                                }
                            }
                        }

                        List<TraceFinishBeanNew.DataBean.FugitivesBean> fugitives = dataBean.getFugitives();
                        // A team without fugitives adds no row at all.
                        if (fugitives.size() > 0) {

                            for (TraceFinishBeanNew.DataBean.FugitivesBean fugitivesBean : fugitives) {
                                TraceFinishBean.ChildBean childBean = new TraceFinishBean.ChildBean();
                                childBean.setImage(fugitivesBean.getImage());
                                childBean.setName(fugitivesBean.getName());
                                childBean.setOid(fugitivesBean.getOid());
                                childBean.setUserId(fugitivesBean.getUserId());
                                childBean.setStatus(fugitivesBean.getStatus());
                                childBean.setCountTrackers(fugitivesBean.getCountTrackers());
                                // Every child gets the same cap, teamMaxPeople minus one, taken
                                // from the stored summary.
                                childBean.setMaxTeamTrackers(traceTeamTripSummary.getData().getTeamMaxPeople() - 1);
                                // The fugitive from the last join reply is matched here; once its
                                // status leaves 0 the pending pursuit dialog is closed.
                                if (fugitivesBean.getUserId() == fugitiveId) {
                                    //如果当前逃亡者已经被追上，就直接关闭掉接单的弹框
                                    if (fugitivesBean.getStatus() != 0) {
                                        if (pursuitOrderDialog != null && pursuitOrderDialog.isShowing()) {
                                            pursuitOrderDialog.dismiss();
                                        }
                                    }
                                }

                                // Status 0 counts as still on the run. Example: teamMaxPeople 4
                                // gives a cap of 3, so a fugitive with 2 trackers adds true and
                                // one with 3 adds false.
                                if (fugitivesBean.getStatus() == 0) {
                                    isHasFugitive = true;
                                    // playNum is rewritten after each team, so after the loop it
                                    // shows the total across all teams.
                                    number++;
                                    if (fugitivesBean.getCountTrackers() < traceTeamTripSummary.getData().getTeamMaxPeople() - 1) {
                                        //小于队伍最大人数限制
                                        teamMaxPeopleList.add(true);
                                    } else {
                                        teamMaxPeopleList.add(false);
                                    }
                                }

                                dataList.add(childBean);

                            }
                            teamBean.setChildBeanList(dataList);
                            this.dataList.add(teamBean);
                        }

                        //正在逃逸人数
                        playNum.setText(number + "人在逃");

                    }
                    // This first layout manager is replaced by the second one before the adapter
                    // is attached.
                    recyclerview.setLayoutManager(new LinearLayoutManager(this));
                    adapter = new TraceFinishAdapter(this.dataList, this, StringUtils.dateToString(endTime));
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    recyclerview.setLayoutManager(layoutManager);
                    recyclerview.setAdapter(adapter);

                    //显示正式/测试底部布局
                    if (mCreatedType == 0) {
                        //正式
                        if (mTrip != null) {
                            // 行程时间是否已结束
                            long dd = TimeUtils.string2Millis(StringUtils.dateToString(traceTeamTripSummary.getData().getEndTime()))
                                    - TimeUtils.getNowMills();
                            // dd compares the summary's end time with the device clock, not cTime;
                            // a positive value means the trip is still running.
                            if (dd > 0) {
                                // With time left and fugitives on the run, the bar depends on role
                                // and outcome: role 1 gets no bar; role 2 with a successful team
                                // gets the continue button when any fugitive has room, else the
                                // limit message; role 2 with a failed team gets the out-of-game
                                // message. Any other traceType leaves the bar as it was.
                                if (isHasFugitive) {
                                    //逃亡者存在
                                    center.setVisibility(View.VISIBLE);
                                    trace_time_finish_tv.setVisibility(View.GONE);
                                    if (traceType == 1) {
                                        //逃逸者
                                        continueTrackerRl.setVisibility(View.GONE);
                                    } else if (traceType == 2) {
                                        //追击者
                                        if (isSuccess) {//任务是成功了
                                            if (teamMaxPeopleList.contains(true)) {
                                                //队伍最大人数限制
                                                playNum.setVisibility(View.VISIBLE);
                                                continueTrackerTv.setVisibility(View.VISIBLE);
                                                tracker_fail_dec.setVisibility(View.GONE);
                                                continueTrackerRl.setVisibility(View.VISIBLE);
                                                continueTrackerRl.setBackgroundResource(R.drawable.finish_bottom_bac);
                                            } else {

                                                // While a pursuit dialog is open the bar is left
                                                // alone, so the limit message does not replace a
                                                // pursuit already chosen.
                                                if (pursuitOrderDialog != null && pursuitOrderDialog.isShowing()) {
                                                    LogUtils.e("追踪者已经选定逃亡者信息，此时底部弹框不用更新");
                                                } else {
                                                    playNum.setVisibility(View.GONE);
                                                    continueTrackerTv.setVisibility(View.GONE);
                                                    tracker_fail_dec.setVisibility(View.VISIBLE);
                                                    tracker_fail_dec.setText("追踪人数已达上限");
                                                    continueTrackerRl.setVisibility(View.VISIBLE);
                                                    continueTrackerRl.setBackgroundResource(R.drawable.tracker_fail_finish_bottom_bac);
                                                }
                                            }
                                        } else {
                                            playNum.setVisibility(View.GONE);
                                            continueTrackerTv.setVisibility(View.GONE);
                                            tracker_fail_dec.setVisibility(View.VISIBLE);
                                            tracker_fail_dec.setText("任务失败，你已出局");
                                            continueTrackerRl.setVisibility(View.VISIBLE);
                                            continueTrackerRl.setBackgroundResource(R.drawable.tracker_fail_finish_bottom_bac);
                                        }
                                    }
                                } else {
                                    //逃亡者已全部落网，但是时间还没有结束
                                    center.setVisibility(View.VISIBLE);
                                    // Every fugitive is off the run but time remains: the
                                    // countdown stays and the bar is hidden.
                                    trace_time_finish_tv.setVisibility(View.GONE);
                                    continueTrackerRl.setVisibility(View.GONE);
                                }
                            } else {
                                //追击时间到
                                center.setVisibility(View.GONE);
                                // Time is up: the finished text shows and the trip row is stored
                                // with the FINISH state; a failing database write is only printed.
                                trace_time_finish_tv.setVisibility(View.VISIBLE);
                                continueTrackerRl.setVisibility(View.GONE);
                                try {
                                    DBManager.getInsatance().updateTrip(mTrip, "FINISH");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        //模拟
                        center.setVisibility(View.VISIBLE);
                        // Test mode always shows the bar with the exit text; tapping it opens the
                        // leave prompt.
                        playNum.setVisibility(View.GONE);
                        continueTrackerTv.setVisibility(View.GONE);
                        tracker_fail_dec.setVisibility(View.VISIBLE);
                        tracker_fail_dec.setText("退出测试");
                        continueTrackerRl.setVisibility(View.VISIBLE);
                        continueTrackerRl.setBackgroundResource(R.drawable.finish_bottom_bac);
                    }
                }

            }
        } else if (url.startsWith("api/mobile/teams/action?type=LEAVE")) {
            //离开模拟追击页面
            try {
                // errorCode is read with optInt, so a response without it counts as 0, the success
                // case.
                JSONObject jsonObject = new JSONObject(response);
                int result_code = jsonObject.optInt("errorCode");
                // On failure the loading dialog closes and the leave prompt stays open for another
                // attempt.
                if (result_code != 0) {
                    if (traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
                        traceLoadingDialog.dismiss();
                    }
                    XToastUtil.showTraceTextToast(this, getString(R.string.clear_trip_fail));
                    return;
                }
                // Both dialogs are set to null after dismissal, so a later prompt is built fresh.
                if (traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
                    traceLoadingDialog.dismiss();
                    traceLoadingDialog = null;
                }
                if (testClearDialog != null && testClearDialog.isShowing()) {
                    testClearDialog.dismiss();
                    testClearDialog = null;
                }
                // Disabling the bar ignores its clicks during the one-second wait before the
                // screen closes.
                continueTrackerRl.setEnabled(false);
                try {
                    // Drops the trip from the shared AppConfig store; a failure there is printed
                    // and the exit continues.
                    AppConfig.getInstance().remove(mTrip);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Both preference files are cleared entirely, not just the keys for this trip.
                SPUtils.getInstance("TRACE_COMMAND").clear();
                SPUtils.getInstance("FIRST_TASK_BRIEF").clear();
                // The screen closes through finishHandler about one second later.
                finishHandler.sendEmptyMessageDelayed(1, 1000);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String response, String url, int requestCode) {
        super.onError(response, url, requestCode);
        // Only the leave request has error handling here: closing the loading dialog lets the
        // prompt's buttons be used again, while other failures only reach the superclass.
        if (url.startsWith("api/mobile/teams/action?type=LEAVE") && traceLoadingDialog != null && traceLoadingDialog.isShowing()) {
            traceLoadingDialog.dismiss();
        }
    }

    /**
     * Separate listener for the join request, so its reply never reaches the activity's onSuccess;
     * request start, errors and bad network are ignored.
     */
    private ApiCallback httpRequestHelperListener = new ApiCallback() {
        @Override
        public void onRequest(String url, boolean fromCache, boolean isCancels) {

        }

        @Override
        public void onSuccess(String response, String url, int requestCode) {
            // Branches on the reply's code, read with optInt so a missing code counts as 0.
            if (url.contains("api/mobile/trace-select-type-join")) {
                LogUtils.e(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    switch (code) {
                        case 0:
                            // Code 0 carries the offered fugitive inside data; without one, a
                            // load-error toast is shown instead of the dialog.
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            JSONObject jsonObjectFugitive = dataObject.optJSONObject("fugitive");
                            if (jsonObjectFugitive != null) {
                                // These locals shadow the name and image fields, which keep the
                                // user's own tracker data for later joins.
                                String name = jsonObjectFugitive.optString("name");
                                String oid = jsonObjectFugitive.optString("oid");
                                String image = jsonObjectFugitive.optString("image");
                                fugitiveId = jsonObjectFugitive.optInt("userId");
                                // The dialog is built again whenever it is not showing, so it
                                // carries the new name, oid and image; fugitiveId is updated each time.
                                if (pursuitOrderDialog == null || !pursuitOrderDialog.isShowing()) {
                                    pursuitOrderDialog = new PursuitOrderDialog(GameOverActivity.this, "GameOverActivity",
                                            mTrip.getId(), image, name, oid, "", mCreatedType);
                                }
                                if (!pursuitOrderDialog.isShowing()) {
                                    pursuitOrderDialog.show();
                                }
                                // Back is swallowed, so this screen closes the dialog only when a
                                // results response shows the fugitive's status is no longer 0, or
                                // in onDestroy.
                                pursuitOrderDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        return event.getKeyCode() == KeyEvent.KEYCODE_BACK; //拦截返回键
                                    }
                                });

                            } else {
                                XToastUtil.showTraceTextToast(GameOverActivity.this, "逃亡者数据获取错误");
                            }

                            break;
                        // Code 1 is ignored.
                        case 1:
                            break;

                        case 2:
                            // Code 2 toasts the server's message and refreshes the results; with a
                            // null, "null" or empty message nothing happens.
                            String message = jsonObject.optString("message");
                            if (message != null && !message.equals("null") && !message.equals("")) {
                                XToastUtil.showTraceTextToast(GameOverActivity.this, message);
                                // 获取追击计划的结果
                                if (mTrip == null) {
                                    return;
                                }
                                if (mCreatedType == 0) {
                                    //正式
                                    HttpRequestHelper.getInstance().finishTrace(mTrip, GameOverActivity.this);
                                } else {
                                    //模拟
                                    HttpRequestHelper.getInstance().finishTraceForTeam(mTrip, myTeam, GameOverActivity.this);
                                }
                            }

                            break;
                        // Code -7 shows a toast asking the user to wait for a fugitive to join;
                        // other codes are ignored.
                        case -7:
                            XToastUtil.showTraceTextToast(GameOverActivity.this, "请等待逃亡者加入");
                            break;
                        default:
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String response, String url, int requestCode) {

        }

        @Override
        public void onBadNetwork(String url) {

        }
    };

    /**
     * The back key closes the screen in both modes and returns false, without the test-mode prompt
     * that backMap shows.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
