package cn.com.elnetor.app.itasktour.catchone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.catchone.dialog.PursuitOrderDialog;
import cn.com.elnetor.app.itasktour.catchone.fragment.TasksListTraceFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceNewClueFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceRadarFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceTaskDetailFragment;
import cn.com.elnetor.app.itasktour.catchone.fragment.TraceTeamPackageFragment;
import cn.com.elnetor.app.itasktour.funbase.GeoFenceStatusEvent;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TraceEquipBean;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.UseJammerEvent;
import cn.com.elnetor.app.itasktour.message.MessageActivity;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.dialog.InterceptTipDialog;
import cn.com.elnetor.app.itasktour.view.dialog.NetWorkDialog;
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
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.q;

import localproxy.LocalProxy;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import config.AppConfig;

import eventbus.Subscribe;

import app.net.HttpRequestHelper;

import callback.TraceEventCallback;

import timer.CountdownTimer;

/**
 * Implements both location and app-foreground callbacks, so it receives events from the map SDK
 * and from the app-status utility as well as from its fragments.
 */
public class TraceActivity extends BaseActivity implements AMapLocationListener, OnFragmentAppearListener,
        OnTaskSelectListener, OnTaskDetailListener, OnMapFragmentListener, OnRequestClueInfoListener,
        OnCompassFragmentListener, View.OnClickListener, Utils.OnAppStatusChangedListener, TraceEventCallback {

    /**
     * Held weakly so this static field does not keep a finished activity alive; getProxy reads and
     * writes the proxy through it, not through this.
     */
    private static WeakReference<TraceActivity> instance;

    private int traceType = 0;
    private int repair;
    private static TeamInfoBean myTeam;
    private static TripBean mTrip;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 decides whether to stay: cancel closes the screen, OK starts scanning.
        // The result is still forwarded to the current fragment below for every request code,
        // including 1.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            startScan();
        }

        if (currentFragment != null)
            currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static and shared across instances; the lint warning about holding a fragment in a static
     * field is suppressed here.
     */
    @SuppressLint("StaticFieldLeak")
    private static BaseGameFragment currentFragment;


    private int mCreatedType;

    private LocalProxy proxy;

    /**
     * Creates the proxy lazily on first call and returns that same proxy on every later call.
     */
    public LocalProxy getProxy() {
        if (instance.get().proxy == null) {
            instance.get().proxy = newProxy();
        }
        return instance.get().proxy;
    }


    @Override
    public void onBackground(Activity activity) {
        q.j("后台");
        // Going to the background clears the listener flag and resets the scan start time to 0.
        isRegisterAppStatusChangedListener = false;
        startScanedTime = 0;

    }

    @Override
    public void onClueChange() {
        // Only the clue fragment refreshes on a clue change; any other current fragment ignores
        // it.
        if (currentFragment instanceof TraceNewClueFragment) {
            currentFragment.refreshData();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to consume Back. The location timer restart below
        // runs whether or not it did, because the handled check comes after it.
        boolean handled = false;
        if (null != currentFragment) {
            handled = currentFragment.handleBack();
        }
        LocationTaskBean locationTaskBean = getCurrentLocationTaskBean();
        // Trigger mode 3 never restarts the timer. Content modes 0 and 1 restart it when leaving
        // the task list, while modes 2 and 3 restart it when leaving the task detail.
        if (null != locationTaskBean && locationTaskBean.getTriggerMode() != 3) {
            if (locationTaskBean.getContentMode() == 0 || locationTaskBean.getContentMode() == 1) {
                if (currentFragment instanceof TasksListTraceFragment) {
                    if (null != traceFragment) {
                        traceFragment.startAutoReceiveLocationTimer();
                    }
                }
            } else if ((locationTaskBean.getContentMode() == 2 || locationTaskBean.getContentMode() == 3)
                    && currentFragment instanceof TraceTaskDetailFragment) {
                if (null != traceFragment) {
                    traceFragment.startAutoReceiveLocationTimer();
                }
            }
        }
        if (handled)
            return;

        // A non-zero created type asks through a dialog before leaving instead of closing
        // directly.
        if (mCreatedType != 0) {
            showClearTestDialog();
            return;
        }
        super.onBackPressed();
    }

    private NetWorkDialog netWorkDialog;


    private PersonEscapeOrInterceptDialog personEscapeOrInterceptDialog;


    private TrackerPersonEscapeOrInterceptDialog trackerPersonEscapeOrInterceptDialog;


    private TraceTeamTripSummary myTraceTeamTrip;


    private int countMine;


    private UseJammerEvent useJammerEvent;


    private boolean isUploadLocation;

    private boolean isRegisterAppStatusChangedListener;


    private Handler noNetHandler = new Handler();


    @Override
    public void onBadNetwork(String errMsg) {
        super.onBadNetwork(errMsg);
        // Only trace type 1 reacts, and only to errors whose message starts with the location
        // upload URL. The flag lets just the first such failure schedule the retry. Removing
        // callbacks first keeps at most one pending runnable; 10 * 1000 gives a 10 second delay.
        if (traceType == 1) {
            if (errMsg.startsWith(HttpRequestHelper.locationSetUrl)) {
                if (!isUploadLocation) {
                    isUploadLocation = true;
                    noNetHandler.removeCallbacks(noNetRunnable);
                    noNetHandler.postDelayed(noNetRunnable, 10 * 1000);
                }
            }
        }
    }


    private RelativeLayout jammerRl, detectRl, eavesdropRl, mineRl, radarMantleRl;
    private RelativeLayout tracker_message_rl, fugitives_message_rl, radarMantle, tracker_package, fugitives_package,
            tracker_radar, tracker_intercept;
    private TextView bomb_num_tv, progressTextTv;
    private ProgressBar tipProgress;
    /**
     * -1 matches none of the click branches, so the skill buttons do nothing until a status of 0,
     * 1 or 2 is set.
     */
    private int jammerStatus = -1;
    private int detectStatus = -1;
    private int eavesdropStatus = -1;


    private TraceEquipBean.DataBean jammerEquipBeanData;


    private TraceEquipBean.DataBean detectEquipBeanData;


    private TraceEquipBean.DataBean eavesdropEquipBeanData;


    private TraceEquipBean.DataBean mineEquipBeanData;

    private Handler radarHandler;

    private long packageMill;
    private long radarMill;

    private String hideCooling;

    private long startScanedTime;
    private TraceFragment traceFragment;

    /**
     * Returns the key of the last matching entry in iteration order, or 0 when nothing matches, so
     * a real key 0 and a miss look the same. Every value must be non-null.
     */
    public int getKey(Map<Integer, String> map, String value) {
        int key = 0;
        //Map,HashMap并没有实现Iteratable接口.不能用于增强for循环.
        for (Map.Entry<Integer, String> entry : map.entrySet()) {
            if (entry.getValue().equals(value)) {
                key = entry.getKey();
            }
        }
        return key;
    }


    // status 1 resumes the repair timer, status 2 interrupts the repair
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getGeoFenceStatus(GeoFenceStatusEvent event) {
        // The status is stored before branching; values other than 1 and 2 change neither the
        // timer nor the progress bar.
        boomed_id_status = event.getStatus();
        if (boomed_id_status == 1) {
            // The repair timer resumes only while the network dialog is not showing.
            if (null == netWorkDialog || !netWorkDialog.isShowing()) {
                if (null != traceMineTimer) {
                    traceMineTimer.resume();
                }
                tipProgress.setProgressDrawable(getResources().getDrawable(R.drawable.tip_progress_bar));
            }
        } else if (boomed_id_status == 2) {
            // Pausing happens whether or not the network dialog is up.
            if (null != traceMineTimer) traceMineTimer.pause();
            tipProgress.setProgressDrawable(getResources().getDrawable(R.drawable.tip_progress_shut_bar));
            progressTextTv.setText("修复中止");
        }
    }

    private int boomed_id_status = -1;

    private CountdownTimer traceMineTimer;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fugitives_message_rl:
            case R.id.tracker_message_rl:
                // Each button ignores taps repeated within 800 ms on the same view.
                if (ClickUtils.isFastClick(v, 800))
                    return;
                SoundManager.getInstance(this).playSound(6);
                findViewById(R.id.red_dot).setVisibility(View.GONE);
                Intent intent = new Intent(this, MessageActivity.class);
                // Trip and team reach the next screen through AppConfig rather than intent extras,
                // so they are stored before startActivity.
                AppConfig.getInstance().put("bundle.trip", mTrip);
                AppConfig.getInstance().put("bundle.my.team", myTeam);
                startActivity(intent);

                break;
            case R.id.eavesdropRl:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                // on this server the eavesdrop skill does not require the voice switch
                if (HttpRequestHelper.baseUrl.equals("https://v3.server.example/")) {
                    // Status 0 plays the sound and opens the skill dialog, 1 does nothing, and 2
                    // shows the cooling toast.
                    if (eavesdropStatus == 0) {
                        SoundManager.getInstance(this).playSound(6);
                        if (null != eavesdropEquipBeanData) {
                            showSkillDialog(eavesdropEquipBeanData);
                        }
                    } else if (eavesdropStatus == 1) {
                    } else if (eavesdropStatus == 2) {
                        XToastUtil.showTraceTextToast(this, "冷却中，无法使用");
                    }

                } else {
                    if (eavesdropStatus == 0) {
                        SoundManager.getInstance(this).playSound(6);
                        // The preference defaults to false, so an unset switch shows the voice
                        // toast instead of the dialog.
                        if (SPUtils.getInstance("TRACE_IS_OPEN").getBoolean("TRACE_IS_OPEN", false)) {
                            if (null != eavesdropEquipBeanData) {
                                showSkillDialog(eavesdropEquipBeanData);
                            }
                        } else {
                            XToastUtil.showTraceTextToast(this, getString(R.string.open_voice_tag));
                        }
                    } else if (eavesdropStatus == 1) {
                    } else if (eavesdropStatus == 2) {
                        XToastUtil.showTraceTextToast(this, "冷却中，无法使用");
                    }

                }

                break;
            case R.id.tracker_radar:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                // A second 800 ms guard, measured from radarMill.
                if (System.currentTimeMillis() - radarMill <= 800) {
                    return;
                }
                // Radar and package are blocked while repair is non-zero.
                if (repair == 0) {
                    SoundManager.getInstance(this).playSound(6);
                    // Radar and package panels replace each other. Tapping the open one closes it,
                    // passing true; swapping removes the other one with false.
                    if (currentFragment instanceof TraceTeamPackageFragment) {
                        removeFragment("team_trace_package", false);
                        showFragment("compass_radar", false, myTraceTeamTrip, useJammerEvent);
                    } else if (currentFragment instanceof TraceRadarFragment) {
                        removeFragment("compass_radar", true);
                    } else {
                        showFragment("compass_radar", false, myTraceTeamTrip, useJammerEvent);
                    }
                } else {
                    XToastUtil.showTraceTextToast(this, "请等待修复完成");
                }

                break;
            case R.id.tracker_package:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                if (System.currentTimeMillis() - packageMill <= 800) {
                    return;
                }
                if (repair == 0) {
                    SoundManager.getInstance(this).playSound(6);
                    if (currentFragment instanceof TraceRadarFragment) {
                        removeFragment("compass_radar", false);
                        showFragment("team_trace_package", false, traceType, TraceFragment.hideCooling, countMine);
                    } else if (currentFragment instanceof TraceTeamPackageFragment) {
                        removeFragment("team_trace_package", true);
                    } else {
                        showFragment("team_trace_package", false, traceType, TraceFragment.hideCooling, countMine);
                    }
                } else {
                    XToastUtil.showTraceTextToast(this, "请等待修复完成");
                }

                break;
            // Unlike tracker_package, this button has no repair or radarMill-style time check.
            case R.id.fugitives_package:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                SoundManager.getInstance(this).playSound(6);
                if (currentFragment instanceof TraceRadarFragment) {
                    removeFragment("compass_radar", false);
                    showFragment("team_trace_package", false, traceType, TraceFragment.hideCooling, countMine);
                } else if (currentFragment instanceof TraceTeamPackageFragment) {
                    removeFragment("team_trace_package", true);
                } else {
                    showFragment("team_trace_package", false, traceType, TraceFragment.hideCooling, countMine);
                }
                break;
            case R.id.jammerRl:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                if (jammerStatus == 0) {
                    SoundManager.getInstance(this).playSound(6);
                    if (null != jammerEquipBeanData) {
                        showSkillDialog(jammerEquipBeanData);
                    }
                } else if (jammerStatus == 1) {
                } else if (jammerStatus == 2) {
                    XToastUtil.showTraceTextToast(this, "冷却中，无法使用");

                }
                break;
            case R.id.detectRl:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                if (detectStatus == 0) {
                    SoundManager.getInstance(this).playSound(6);
                    if (null != detectEquipBeanData) {
                        showSkillDialog(detectEquipBeanData);
                    }
                } else if (detectStatus == 1) {
                } else if (detectStatus == 2) {
                    XToastUtil.showTraceTextToast(this, "冷却中，无法使用");

                }

                break;
            case R.id.mineRl:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                SoundManager.getInstance(this).playSound(6);
                // The counter text must be an integer or parseInt throws. At 0 the toast shows and
                // no skill dialog opens.
                if (Integer.parseInt(bomb_num_tv.getText().toString()) == 0) {
                    XToastUtil.showTraceTextToast(this, "地雷数量不足");
                    return;
                }
                if (null != mineEquipBeanData) {
                    showSkillDialog(mineEquipBeanData);
                }
                break;
            case R.id.radarMantle:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                SoundManager.getInstance(this).playSound(6);
                if (currentFragment instanceof TraceTeamPackageFragment) {
                    removeFragment("team_trace_package", false);
                    showFragment("compass_radar", false, myTraceTeamTrip, useJammerEvent);
                } else if (currentFragment instanceof TraceRadarFragment) {
                    removeFragment("compass_radar", true);
                } else {
                    showFragment("compass_radar", false, myTraceTeamTrip, useJammerEvent);
                }
                // Needs the trip summary loaded with at least one fugitive; the dialog always uses
                // the first one.
                List<TraceTeamTripSummary.DataBean.FugitivesBean> list = myTraceTeamTrip.getData().getFugitives();
                Dialog dialog = new PursuitOrderDialog(this, "TraceActivity", mTrip.getId(),
                        list.get(0).getImage(), list.get(0).getName(), list.get(0).getOid(), "", mCreatedType);

                if (!dialog.isShowing())
                    dialog.show();

                // Back closes only this dialog and is consumed, so it never reaches the activity's
                // onBackPressed.
                dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        //直接把dialog关闭就行了
                        if (dialog1.isShowing()) {
                            dialog1.dismiss();
                        }
                        return true;
                    }
                    return false;
                });
                // Stores a per-trip flag keyed by trip id, then cancels pending message 1 on
                // radarHandler and hides the mantle.
                SPUtils.getInstance("FIRST_RARDAR").put(String.valueOf(mTrip.getId()), true);
                radarHandler.removeMessages(1);
                radarMantleRl.setVisibility(View.GONE);
                break;
            case R.id.tracker_intercept:
                if (ClickUtils.isFastClick(v, 800))
                    return;
                if (repair == 0) {
                    // No intercept tip opens while either escape or intercept dialog is showing.
                    if (null != personEscapeOrInterceptDialog) {
                        if (personEscapeOrInterceptDialog.isShowing()) {
                            return;
                        }
                    }
                    if (null != trackerPersonEscapeOrInterceptDialog) {
                        if (trackerPersonEscapeOrInterceptDialog.isShowing()) {
                            return;
                        }
                    }
                    SoundManager.getInstance(this).playSound(6);
                    Dialog dialog1 = new InterceptTipDialog(this);
                    if (!dialog1.isShowing())
                        dialog1.show();
                } else {
                    XToastUtil.showTraceTextToast(this, "请等待修复完成");
                }
                break;
        }
    }
}
