package cn.com.elnetor.app.itasktour.catchone.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceTaskDetailFragment;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GameEndBean;
import cn.com.elnetor.app.itasktour.funbase.SocketConnectionEvent;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummaryEventBus;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.MessageAnimationEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.NewTrackerClickGoInEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceCatchUserEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceFinishScapeEvent;
import cn.com.elnetor.app.itasktour.receiver.NotificationReceiver;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.dialog.InterceptDialog;
import cn.com.elnetor.app.itasktour.view.dialog.PersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TrackerPersonEscapeOrInterceptDialog;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.g0_2;
import com.blankj.utilcode.util.q;
import com.blankj.utilcode.util.w_2;
import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import callback.TraceEventCallback;

import config.AppConfig;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import q7.m_2;

/**
 * Screen for one trip and team of a trace game. Its handlers act only on events whose trip and
 * team match the static mTrip and myTeam. traceType selects the branch: 1 uses
 * PersonEscapeOrInterceptDialog, 2 uses TrackerPersonEscapeOrInterceptDialog and interceptDialog.
 */
public class TraceActivity extends cn.com.elnetor.app.itasktour.activity.BaseActivity implements AMapLocationListener, OnFragmentAppearListener, OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener, OnRequestClueInfoListener, OnCompassFragmentListener, View.OnClickListener, g0_2.c_2, TraceEventCallback {


    private TraceFragment traceFragment;
    /**
     * Static, so the fragment reference outlives this activity instance and is shared with any
     * later TraceActivity; the lint warning about holding it statically is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;
    private int traceType = 0;
    /**
     * mTrip and myTeam are static like currentFragment, so every instance reads and writes the
     * same trip and team.
     */
    private static TripBean mTrip;
    private static TeamInfoBean myTeam;
    private int progress=1;
    private String terrainDiff;
    private InterceptDialog interceptDialog;
    /**
     * Reset to 0 whenever a showing interceptDialog is dismissed by a catch or escape result.
     */
    private double averageRssi = 0;

    private int mCreatedType;

    private TraceTeamTripSummary myTraceTeamTrip;

    private PersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;
    private TrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;

    private TextView tracker_num_tv;



    @m_2(threadMode = ThreadMode.MAIN)//更新追捕者列表
    public void setNewTrackerClickGoIn(NewTrackerClickGoInEvent event) {
        // Numeric comparison via longValue on both ids. Once the trip is marked finished, join
        // events for it are ignored.
        if (event.getTripid() == mTrip.getId().longValue() && event.getTeamid() == myTeam.getId().longValue() && !mTrip.getFinish()) {

            w_2.g("TRACKER_REPARE").p("TRACKER_REPARE_PROGRESS_" + getTrip().getId(), progress);
            HttpRequestHelper.getInstance().getTraceTeamTripSummary(mTrip, myTeam, 0,new ApiCallback() {
                @Override
                public void onRequest(String url, boolean success, boolean empty) {

                }

                @Override
                public void onBadNetwork(String url) {

                }

                @Override
                public void onSuccess(String content, String url, int state) {
                    q.j(content);
                    Gson gson = new Gson();
                    // Overwrites the summary that setTraceTeamTripSummary may also have set;
                    // whichever arrives last wins.
                    myTraceTeamTrip = gson.fromJson(content, TraceTeamTripSummary.class);
                    // Any non-zero code leaves the UI and radar distance untouched.
                    if (myTraceTeamTrip.getCode() == 0) {
                        TraceTeamTripSummary.DataBean data = myTraceTeamTrip.getData();
                        terrainDiff = data.getTerrainDiff();
                        List<TraceTeamTripSummary.DataBean.TrackerBean> trackerList = data.getTracker();
                        List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitives = data.getFugitives();
                        // A null tracker list skips the sound and every UI update below.
                        if (trackerList != null) {
                            SoundManager.getInstance(TraceActivity.this).playSoundEffect(9);
                            if (traceType == 1) {

                                // The count shown comes from the event's own total, not from
                                // trackerList.size().
                                tracker_num_tv.setText(String.valueOf(event.getActiondata().getAllTrackerNum()));
                                MessageAnimationEvent messageAnimation = new MessageAnimationEvent("newtracker_into", "「" + event.getActiondata().getUsername() + "」", "正在向你追来", event.getActiondata().getOid());
                                setMessageAnimation(messageAnimation);
                                // Pulses the counter from 1x to 5x scale so the change is noticed.
                                Animation scaleAnim = AnimationHelper.createScalePulse(1.0f, 5.0f, 200);
                                tracker_num_tv.startAnimation(scaleAnim);
                            } else {
                                if (traceType == 2) {
                                    // A null, literal "null" or empty terrainDiff leaves the
                                    // stored radar distance as it was.
                                    if (terrainDiff == null || terrainDiff.equals("null")||terrainDiff.equals("")) {

                                    } else {
                                        // 雷达距离 = min(基础距离 + 每名追捕者增量 * 人数, 上限)
                                        String[] parts = terrainDiff.split(",");
                                        // terrainDiff must be "base,step,max" integers. Fewer than
                                        // three parts or a non-number throws here, inside the
                                        // success callback.
                                        int baseDistance = Integer.parseInt(parts[0]);
                                        int stepDistance = Integer.parseInt(parts[1]);
                                        int maxDistance = Integer.parseInt(parts[2]);
                                        // Example: "100,20,300" with 4 trackers gives min(100 + 20
                                        // * 4, 300) = 180; with 12 trackers, min(340, 300) = 300.
                                        w_2.g("TRACE_RADAR_DISTANCE").p("TRACE_RADAR_DISTANCE", Math.min((baseDistance + stepDistance * (trackerList.size())), maxDistance));
                                    }
                                    //有其他追捕者加入时提示
                                    if (event.getActiondata().getUserid() != UserInfoBean.getMyInfo().getId()) {
                                        String avatar = CommonUtil.getImagePath(event.getActiondata().getAvatar(), null, -1);
                                        XToastUtil.showAddTrackerToast1(TraceActivity.this, avatar, event.getActiondata().getUsername(), event.getActiondata().getOid());
                                    }
                                }
                            }
                        }
                        if (fugitives != null) {
                            for (TraceTeamTripSummary.DataBean.FugitivesBean fugitivesBean : fugitives) {
                                fugitivesBean.getStatus();
                            }
                        }
                    }
                }

                @Override
                public void onError(String content, String url, int state) {

                }
            });
        }
    }


    @m_2(threadMode = ThreadMode.MAIN)
    public void setTraceTeamTripSummary(TraceTeamTripSummaryEventBus traceTeamTripSummaryEventBus) {
        myTraceTeamTrip = traceTeamTripSummaryEventBus.getTraceTeamTripSummary();
    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void setTrackerSafeArea(GameEndBean gameendbean) {
        if (gameendbean.getTripid().intValue() == mTrip.getId().intValue()) {
            // Trip and team go through AppConfig, not the intent; only traceType and mCreatedType
            // travel as extras. They are stored before startActivity so the next screen can read
            // them.
            AppConfig.getInstance().put("bundle.trip", mTrip);
            AppConfig.getInstance().put("bundle.my.team", myTeam);
            Intent intent = new Intent(this, GameOverActivity.class);
            intent.putExtra("traceType", traceType);
            intent.putExtra("mCreatedType", mCreatedType);
            startActivity(intent);
            // Finishing removes the game screen, so back does not return to a trip that has ended.
            finish();
        }
    }

    @Override
    protected void showNotificationDialog(NotificationReceiver.NotificationInfo notification) {
        // Never shows a popup on an activity that is closing or already destroyed.
        if(this.isDestroyed() || this.isFinishing() || notification == null){
            return;
        }
        if(getTrip()==null){
            return;
        }
        // Notifications for other trips are dropped silently.
        if(notification.tripId!=getTrip().getId()){
            return;
        }
        BasePopupView popupView = PopupUtils.showInsideNoticeDialog(this, notification.title, notification.summary, "我知道了");
        View contentView = popupView.getRootView();
        // Assumes the popup layout contains tv_continue; the listener is attached after the popup
        // is shown.
        View continueTv = contentView.findViewById(R.id.tv_continue);
        continueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupView.dismiss();

                // A detail fragment closes only when it shows the notified task; any other current
                // fragment refreshes. With no current fragment, the trace fragment refreshes
                // instead.
                if (currentFragment != null) {
                    //taskDetailFragment 则隐藏
                    if (currentFragment instanceof TraceTaskDetailFragment) {
                        //是否当前任务
                        long taskId = ((TraceTaskDetailFragment) currentFragment).getTask().getId();
                        //当前任务才隐藏
                        if (taskId == notification.taskId) {
                            currentFragment.disappear();
                        }
                    } else {
                        currentFragment.refreshData();
                    }
                } else {
                    if (traceFragment != null) {
                        traceFragment.refreshData();
                    }
                }
            }
        });
    }


    @m_2(threadMode = ThreadMode.MAIN)
    public void socketStatusEvent(SocketConnectionEvent socketConnectionEvent) {
        // socketStatusTv must already be assigned when the first connection event arrives.
        String status = socketConnectionEvent.getStatus();
        //显示连接状态
        socketStatusTv.setText(status);
    }

    private TextView socketStatusTv;

    @m_2(threadMode = ThreadMode.MAIN)
    public void traceCatchUserEvent(TraceCatchUserEvent traceCatchUserEvent) {
        TraceCatchUserEvent.ActiondataBean actiondata = traceCatchUserEvent.getActiondata();
        String username = actiondata.getUsername();
        // Events without a usable username (null, "null" or empty) are ignored entirely, including
        // the toast for other teams.
        if (username != null && !username.equals("null") && !username.equals("")) {
            // Without a team there is nothing to match, so the event is dropped.
            if (myTeam == null) {
                return;
            }
            long tripId = mTrip.getId();
            long teamId = myTeam.getId();

            // Same trip and own team shows the result dialog; same trip and another team only
            // shows a toast; other trips are ignored.
            if (tripId == traceCatchUserEvent.getTripid() && teamId == traceCatchUserEvent.getTeamid()) {

                // Both branches mark the trip finished, which stops setNewTrackerClickGoIn from
                // acting on later join events for this trip.
                if (traceType == 1) {
                    //结果已显示则忽略
                    if (this.personEscapeOrInterceptDialog != null && this.personEscapeOrInterceptDialog.isShowing()) {
                        return;
                    }
                    //显示最终的结果
                    this.personEscapeOrInterceptDialog = new PersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, traceCatchUserEvent.getActiondata().getAvatar(),traceCatchUserEvent.getActiondata().getTrackerAvatar(), traceCatchUserEvent.getActiondata().getUsername(), traceCatchUserEvent.getActiondata().getOid(),traceCatchUserEvent.getActiondata().getTrackerUsername(), 1, -1);
                    if(!this.personEscapeOrInterceptDialog.isShowing()){
                        this.personEscapeOrInterceptDialog.show();
                    }
                    //重写监听
                    personEscapeOrInterceptDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                            if (myTeam == null) {
                                return false;
                            }
                            if (i == KeyEvent.KEYCODE_BACK) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    //活动是否完成
                    mTrip.setFinish(true);
                } else if (traceType == 2) {
                    // A pending intercept dialog is closed and averageRssi reset before the result
                    // appears, and only when that dialog is showing.
                    if (interceptDialog != null) {
                        if (interceptDialog != null && interceptDialog.isShowing()) {
                            interceptDialog.dismiss();
                            interceptDialog = null;
                            averageRssi = 0;
                        }
                    }

                    // Returning here also skips setFinish and closeInterceptDialog, since the
                    // first result already ran them.
                    if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                        return;
                    }
                    trackerPersonEscapeOrInterceptDialog = new TrackerPersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, traceCatchUserEvent.getActiondata().getAvatar(),traceCatchUserEvent.getActiondata().getTrackerAvatar(), traceCatchUserEvent.getActiondata().getUsername(), traceCatchUserEvent.getActiondata().getOid(), traceCatchUserEvent.getActiondata().getTrackerUsername(),1, -1);
                    if(!trackerPersonEscapeOrInterceptDialog.isShowing()){
                        trackerPersonEscapeOrInterceptDialog.show();
                    }
                    //重写监听
                    trackerPersonEscapeOrInterceptDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                            if (myTeam == null) {
                                return false;
                            }
                            if (i == KeyEvent.KEYCODE_BACK) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    //活动是否完成
                    mTrip.setFinish(true);
                }
                // Reached only when a result dialog was newly created, for either traceType.
                closeInterceptDialog();
            } else if (tripId == traceCatchUserEvent.getTripid() && teamId != traceCatchUserEvent.getTeamid()) {
                String avatar = CommonUtil.getImagePath(traceCatchUserEvent.getActiondata().getAvatar(), null, 0);
                XToastUtil.showFigutiveCaughtToast(this, avatar, traceCatchUserEvent.getActiondata().getUsername(), traceCatchUserEvent.getActiondata().getOid());
            }
        }

    }

    @m_2(threadMode = ThreadMode.MAIN)
    public void traceFinishScapeEvent(TraceFinishScapeEvent traceFinishScapeEvent) {
        TraceFinishScapeEvent.ActiondataBean actiondata = traceFinishScapeEvent.getActiondata();
        String username = actiondata.getUsername();
        if (username != null && !username.equals("null") && !username.equals("")) {
            if (myTeam == null) {
                return;
            }
            long tripId = mTrip.getId();
            long teamId = myTeam.getId();

            // Mirrors traceCatchUserEvent, but for an escape: no tracker exists, so the tracker
            // avatar and name are empty and the outcome is 2.
            if (tripId == traceFinishScapeEvent.getTripid() && teamId == traceFinishScapeEvent.getTeamid()) {
                if (traceType == 1) {
                    //结果已显示则忽略
                    if (this.personEscapeOrInterceptDialog != null && this.personEscapeOrInterceptDialog.isShowing()) {
                        return;
                    }
                    //显示最终的结果
                    this.personEscapeOrInterceptDialog = new PersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, traceFinishScapeEvent.getActiondata().getAvatar(), "", traceFinishScapeEvent.getActiondata().getUsername(), traceFinishScapeEvent.getActiondata().getOid(), "",2, -1);
                    if(!this.personEscapeOrInterceptDialog.isShowing()){
                        this.personEscapeOrInterceptDialog.show();
                    }
                    //重写监听
                    personEscapeOrInterceptDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                            if (myTeam == null) {
                                return false;
                            }
                            if (i == KeyEvent.KEYCODE_BACK) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    //活动是否完成
                    mTrip.setFinish(true);
                } else if (traceType == 2) {
                    // As in the catch handler, the intercept dialog is cleared and averageRssi
                    // reset before the escape result shows.
                    if (interceptDialog != null) {
                        if (interceptDialog != null && interceptDialog.isShowing()) {
                            interceptDialog.dismiss();
                            interceptDialog = null;
                            averageRssi = 0;
                        }
                    }

                    // An escape result already showing blocks a second one, and also skips
                    // setFinish and closeInterceptDialog.
                    if (trackerPersonEscapeOrInterceptDialog != null && trackerPersonEscapeOrInterceptDialog.isShowing()) {
                        return;
                    }
                    trackerPersonEscapeOrInterceptDialog = new TrackerPersonEscapeOrInterceptDialog(getTrip(), getMyTeam(), this, traceFinishScapeEvent.getActiondata().getAvatar(), "", traceFinishScapeEvent.getActiondata().getUsername(), traceFinishScapeEvent.getActiondata().getOid(), "",2, -1);
                    if(!trackerPersonEscapeOrInterceptDialog.isShowing()){
                        trackerPersonEscapeOrInterceptDialog.show();
                    }
                    //重写监听
                    trackerPersonEscapeOrInterceptDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                            if (myTeam == null) {
                                return false;
                            }
                            if (i == KeyEvent.KEYCODE_BACK) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    //活动是否完成
                    mTrip.setFinish(true);
                }
                closeInterceptDialog();
            } else if (tripId == traceFinishScapeEvent.getTripid() && teamId != traceFinishScapeEvent.getTeamid()) {
                String avatar = CommonUtil.getImagePath(traceFinishScapeEvent.getActiondata().getAvatar(), null, -1);
                XToastUtil.showFigutiveEscapeToast(this, avatar, traceFinishScapeEvent.getActiondata().getUsername(), traceFinishScapeEvent.getActiondata().getOid());
            }
        }

    }
}
