package cn.com.elnetor.app.itasktour.catchone.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceRadarFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceTeamPackageFragment;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.funbase.ShowScanBoxEvent;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TraceMessageBean;
import cn.com.elnetor.app.itasktour.funbase.TraceMessageEvent;
import cn.com.elnetor.app.itasktour.funbase.TraceMineStatusEvent;
import cn.com.elnetor.app.itasktour.funbase.TrackerBtnUnUseEvent;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.MessageAnimationEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceMineEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TraceMineTeamNotTraceOtherEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.TracetripteamfinishEvent;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.UseJammer;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.UseJammerEvent;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.dialog.InterceptDialog;
import cn.com.elnetor.app.itasktour.view.game.adapter.TraceMessageAdapter;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnMapFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskDetailListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnTaskSelectListener;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.e0_2;
import com.blankj.utilcode.util.g0_2;
import com.blankj.utilcode.util.w_2;
import com.blankj.utilcode.util.x_2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import eventbus.Subscribe;

import callback.TraceEventCallback;

/**
 * 追捕活动主界面<p/>
 * 包含追捕者主界面和逃亡者主界面
 */
public class TraceActivity extends BaseActivity implements AMapLocationListener, OnFragmentAppearListener,
        OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener, OnRequestClueInfoListener,
        OnCompassFragmentListener, View.OnClickListener, g0_2.c_2, TraceEventCallback {

    //1:逃亡者，2：追捕者
    private int traceType = 0;
    private FragmentManager mFragmentManager;

    /**
     * These fields are static, so they are shared by all instances of this activity and outlive
     * any one of them.
     */
    private static TripBean mTrip;
    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;

    private RecyclerView recyclerView;
    private TraceMessageAdapter mAdapter;

    //追捕者背包
    private ImageView tracker_package_iv;
    private TextView tracker_package_tv;
    private ImageView intercept_icon;
    //雷达
    private ImageView radarIv;
    private TextView radarTv;
    private RelativeLayout radarMantleRl;
    //扫描动画
    private ImageView scanGridIv;
    //逃亡者背包
    private ImageView fugitives_package_iv;
    //0:正常，大于0:正在修复
    private int repair;

    private static TeamInfoBean myTeam;

    private ImageView backMap;
    private RelativeLayout bacRl;
    private UseJammerEvent useJammerEvent;

    /**
     * Touch listeners are kept in this list until unRegisterMyTouchListener removes them.
     */
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<>();

    private Handler radarHandler;
    private InterceptDialog interceptDialog;
    private double averageRssi;

    /**
     * 追捕过程中主题消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceMessageEvent(TraceMessageEvent event) {
        // Only events for the current trip and our own team are logged. mTrip and myTeam must
        // already be set, because they are read on every event.
        if (event.getTripid() == mTrip.getId() && event.getTeamid() == myTeam.getId()) {
            if (event.getAction().equals("newtracker_into")) {
                //有追踪者加入
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("新追踪者加入", e0_2.e()));
            } else if (event.getAction().equals("newfugitive_into")) {
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("新逃亡者加入", e0_2.e()));
            } else if (event.getAction().equals("usemine")) {
                //逃亡者使用地雷
                mAdapter.addData(mAdapter.getItemCount(),
                        new TraceMessageBean("逃亡者使用地雷 状态：" + ((repair == 0) ? "正常" : "正在修复"), e0_2.e()));
            } else if (event.getAction().equals("tracemine")) {
                //引爆地雷
                StringBuilder sb = new StringBuilder();
                // For "tracemine" the content is a JSON string that is parsed into TraceMineEvent.
                TraceMineEvent traceMine = new Gson().fromJson(event.getContent(), TraceMineEvent.class);
                TraceMineEvent.ActiondataBean data = traceMine.getActiondata();
                String equipId = data.getEquipId();
                // A fugitive (1) also sees the ids of the trackers that were hit, each followed by
                // a space. A tracker (2) or an unset type (0) sees only the bomb id.
                if (traceType == 1) {
                    List<TraceMineEvent.ActiondataBean.TrackersBean> trackers = data.getTrackers();
                    for (TraceMineEvent.ActiondataBean.TrackersBean tracker : trackers) {
                        sb.append(tracker.getUserId());
                        sb.append(" ");
                    }
                    mAdapter.addData(mAdapter.getItemCount(),
                            new TraceMessageBean("追踪者触发地雷\n炸弹Id：" + equipId + "\n被炸人的Id：" + sb.toString(), e0_2.e()));
                } else if (traceType == 2) {
                    mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("触发地雷\n炸弹Id：" + equipId, e0_2.e()));
                } else {
                    mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("触发地雷\n炸弹Id：" + equipId, e0_2.e()));
                }
            } else if (event.getAction().equals("usejammer")) {
                //使用隐身
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("逃亡者使用隐身", e0_2.e()));
            } else if (event.getAction().equals("tracecatchuser")) {
                //信标抓捕
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("IBeacon抓捕", e0_2.e()));
            } else if (event.getAction().equals("tracefinishescape")) {
                //完成脱逃
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("完成逃脱", e0_2.e()));
            } else if (event.getAction().equals("tracefinishwrong")) {
                //违规操作
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("违规操作", e0_2.e()));
            } else if (event.getAction().equals("tracetripteamfinish")) {
                //战队完赛
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("战队完赛", e0_2.e()));
            } else if (event.getAction().equalsIgnoreCase("tracemine_team_not_other")) {
                //其他追踪者被炸
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("其他追踪者被炸", e0_2.e()));
            } else if (event.getAction().equalsIgnoreCase("msgToTracker")) {
                //安全区解锁
                mAdapter.addData(mAdapter.getItemCount(), new TraceMessageBean("安全区已经解锁", e0_2.e()));
            }

            if (recyclerView != null) {
                recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceMineStatusEvent(TraceMineStatusEvent e) {
        // Removing message 1 before sending it keeps at most one location update queued. Without
        // the removal, repeated events would stack updates.
        if (e.isUpdateLocation()) {
            if (updateLocationHandler != null) {
                updateLocationHandler.removeMessages(1);
                updateLocationHandler.sendEmptyMessage(1);
            }
        } else {
            // When updates are switched off, any pending update is cancelled.
            if (updateLocationHandler != null) {
                updateLocationHandler.removeMessages(1);
            }
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void traceMineTeamNotTraceOtherEvent(TraceMineTeamNotTraceOtherEvent event) {
        // Tracker blasts are only queued while the trip is unfinished and the event names this
        // trip and our own team.
        if (event.getTripid() == mTrip.getId() && event.getTeamid() == myTeam.getId() && !mTrip.getFinish()) {
            //其他追踪者被炸，每隔1.5秒依次处理
            List<TraceMineTeamNotTraceOtherEvent.ActiondataBean.TrackersBean> trackers = event.getActiondata().getTrackers();
            // This is the uptime clock, which is the clock sendMessageAtTime measures against; a
            // wall-clock value here would misplace the schedule.
            long l = SystemClock.uptimeMillis();
            if (trackers != null && trackers.size() > 0) {
                for (int i = 0; i < trackers.size(); i++) {
                    Message message = Message.obtain();
                    TraceMineTeamNotTraceOtherEvent.ActiondataBean.TrackersBean trackersBean = trackers.get(i);
                    message.obj = trackersBean;
                    message.what = 1;
                    // All messages share the one timestamp taken above, so tracker i is handled at
                    // i × 1500 ms from the event whatever the loop costs: three trackers give 0,
                    // 1500 and 3000 ms.
                    traceMineTeamNotTraceOtherHandle.sendMessageAtTime(message, l + i * 1500);
                }
            }

        }
    }

    /**
     * 战队完赛事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tracetripteamfinishEvent(TracetripteamfinishEvent event) {
    }

    /**
     * 追捕者按钮可用状态变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void trackerBtnUnUseEvent(TrackerBtnUnUseEvent event) {
        // 0 restores every tracker button. Any positive value disables them. A negative value is
        // stored but changes no view.
        repair = event.getRepair();
        if (repair == 0) {
            intercept_icon.setImageResource(R.mipmap.intercept_samall_icon);
            radarIv.setImageResource(R.mipmap.tracker_radar_icon);
            tracker_package_iv.setImageResource(R.mipmap.package_small_icon);
            radarTv.setAlpha(1f);
            tracker_package_tv.setAlpha(1f);

            // If the "FIRST_RARDAR" check for this trip's id is true, the radar mantle stays
            // hidden. Otherwise the mantle is shown and radarHandler gets message 1 after 1 s,
            // with any earlier one dropped first.
            if (w_2.g("FIRST_RARDAR").d(String.valueOf(mTrip.getId()))) {
                radarMantleRl.setVisibility(View.GONE);
            } else {
                radarMantleRl.setVisibility(View.VISIBLE);
                if (radarHandler != null) {
                    radarHandler.removeMessages(1);
                    radarHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        } else if (repair > 0) {
            // While repairing, an open intercept dialog is closed and averageRssi goes back to 0,
            // so a later dialog starts from zero.
            if (interceptDialog != null && interceptDialog.isShowing()) {
                interceptDialog.dismiss();
                interceptDialog = null;
                averageRssi = 0;
            }

            // The mantle's pending timer is cancelled together with the mantle, so it cannot fire
            // while buttons are disabled.
            if (radarMantleRl.getVisibility() == View.VISIBLE) {
                radarMantleRl.setVisibility(View.GONE);
                if (radarHandler != null) {
                    radarHandler.removeMessages(1);
                }
            }


            // The package or radar panel is closed if it is the one in front, because it cannot be
            // used during repair.
            if (currentFragment instanceof TraceTeamPackageFragment)
                removeFragment("team_trace_package", true);
            if (currentFragment instanceof TraceRadarFragment)
                removeFragment("compass_radar", true);
            intercept_icon.setImageResource(R.mipmap.intercept_samall_icon_unable);
            radarIv.setImageResource(R.mipmap.tracker_radar_icon_unable);
            tracker_package_iv.setImageResource(R.mipmap.package_small_icon_unable);
            radarTv.setAlpha(0.5f);
            tracker_package_tv.setAlpha(0.5f);
        }
    }

    public void unRegisterMyTouchListener(MyTouchListener myTouchListener) {
        myTouchListeners.remove(myTouchListener);
    }

    public interface MyTouchListener {
        boolean onTouchEvent(MotionEvent event);
    }

    /**
     * 使用隐身事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void useJammerEvent(UseJammerEvent useJammerEvent) {
        // The jammer is recorded only on the tracker side (type 2), only for our trip and team,
        // and only while the trip is unfinished.
        if (useJammerEvent.getTripid() == mTrip.getId()
                && useJammerEvent.getTeamid() == myTeam.getId()
                && !mTrip.getFinish()
                && traceType == 2) {
            long time = e0_2.d();
            // This keeps the latest jammer event, replacing any earlier one.
            this.useJammerEvent = useJammerEvent;
            //消息记录
            UseJammer insertEvent = new UseJammer();
            insertEvent.setId(null);
            insertEvent.setTripid(useJammerEvent.getTripid());
            insertEvent.setTeamid(useJammerEvent.getTeamid());
            insertEvent.setAction(useJammerEvent.getActiondata().getAction());
            // The stored start time is taken when the event arrives, not from the event itself.
            insertEvent.setStartTime(time);
            insertEvent.setHideCooling(useJammerEvent.getActiondata().getHideCooling());
            insertEvent.setHideOver(useJammerEvent.getActiondata().getHideOver());
            insertEvent.setShowType(useJammerEvent.getActiondata().getShowType());
            insertEvent.setUserid((long) useJammerEvent.getActiondata().getUserid());
            insertEvent.setUsername(useJammerEvent.getActiondata().getUsername());
            DBManager.getInsatance().saveUseJammer(insertEvent);
            setMessageAnimation(new
                    MessageAnimationEvent("invisible", "「" + useJammerEvent.getActiondata().getUsername() + "」隐身了", " 无法锁定",
                    useJammerEvent.getActiondata().getOid()));
        }
    }

    /**
     * 地雷扫描
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(ShowScanBoxEvent event) {
        int height = x_2.c();
        int equipHeight = com.blankj.utilcode.util.f_2.a(200.0F);
        // The view slides from one x_2.c() height below its place to 200 dp above it, over 1 s.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, height, 0 - equipHeight);
        translateAnimation.setDuration(1000);
        translateAnimation.setFillEnabled(true);
        // Fill-after holds the end position, but onAnimationEnd hides the grid anyway.
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                scanGridIv.setVisibility(View.VISIBLE);
                //播放音效
                SoundManager.getInstance(TraceActivity.this).playSoundEffect(10);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scanGridIv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The animation is attached and then started at once, so the scan and its sound begin on
        // this event.
        scanGridIv.setAnimation(translateAnimation);
        translateAnimation.startNow();
    }


    private void showFragment(boolean withAnimation, String fragmentTag, boolean removeOthers, Object... parameters) {
        // No transaction is built once the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        BaseGameFragment showingFragment = currentFragment;
        // If the requested tag matches the current fragment (ignoring case), the existing instance
        // is reused with the new parameters. It is refreshed if visible, or shown again if hidden,
        // and no new fragment is added.
        if (showingFragment != null && showingFragment.getViewTag().equalsIgnoreCase(fragmentTag)) {
            showingFragment.setParameters(parameters);
            if (!showingFragment.isHidden()) {
                showingFragment.refreshData();
            } else {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.show(showingFragment);
                this.checkMenuViewVisiable();
                transaction.commitAllowingStateLoss();
            }
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        BaseGameFragment fragment = findFragmentByTag(transaction, fragmentTag, true, parameters);
        // A null result means nothing is shown and nothing else is changed.
        if (fragment == null) {
            return;
        }
        fragment.setAppearWithAnimation(withAnimation);
        transaction.show(fragment);

        // With removeOthers, every BaseGameFragment except TraceFragment is removed. Only the one
        // currently in front animates out.
        if (currentFragment != null && removeOthers) {
            List<Fragment> fragmentList = mFragmentManager.getFragments();
            for (Fragment f : fragmentList) {
                if (f instanceof BaseGameFragment) {
                    if (f instanceof TraceFragment) {
                        continue;
                    }
                    if (f == currentFragment) {
                        ((BaseGameFragment) f).setDisappearWithAnimation(true);
                    } else {
                        ((BaseGameFragment) f).setDisappearWithAnimation(false);
                    }

                    transaction.remove(f);
                }
            }
        }
        if (fragment.getViewTag().equalsIgnoreCase("compass_radar")) {
            radarIv.setImageResource(R.mipmap.tracker_radar_select_icon);
        }

        if (fragment.getViewTag().equalsIgnoreCase("team_trace_package")) {
            if (traceType == 1) {
                fugitives_package_iv.setImageResource(R.mipmap.package_small_select_icon);
            } else if (traceType == 2) {
                tracker_package_iv.setImageResource(R.mipmap.package_small_select_icon);
            }
        }

        // Any panel other than TraceFragment becomes currentFragment and swaps backMap for bacRl.
        // Showing TraceFragment reverses the swap.
        if (!(fragment instanceof TraceFragment)) {
            backMap.setVisibility(View.GONE);
            bacRl.setVisibility(View.VISIBLE);
            currentFragment = fragment;
        } else {
            backMap.setVisibility(View.VISIBLE);
            bacRl.setVisibility(View.GONE);
            List<Fragment> fragmentList = mFragmentManager.getFragments();
            for (Fragment f : fragmentList) {
                if (f instanceof BaseGameFragment) {
                    if (f instanceof TraceFragment) {
                        continue;
                    }
                    if (f == currentFragment) {
                        ((BaseGameFragment) f).setDisappearWithAnimation(true);
                    } else {
                        ((BaseGameFragment) f).setDisappearWithAnimation(false);
                    }
                    if (removeOthers) {
                        transaction.remove(f);
                    } else {
                        transaction.hide(f);
                    }
                }
            }

            // currentFragment is cleared only when the panels were removed. A hidden panel stays
            // current, so asking for it again re-shows the same instance.
            if (removeOthers) {
                currentFragment = null;
            }

        }
        this.checkMenuViewVisiable();
        // commitAllowingStateLoss lets the switch go through even after state was saved. The
        // change is then not kept if the activity is restored.
        transaction.commitAllowingStateLoss();
    }


}
