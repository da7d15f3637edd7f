/*
 * Shows a full-screen, non-cancelable dialog that lists targets in a RecyclerView and keeps that
 * list current from EventBus events while it is open. The constructor inflates the layout, decides
 * whether the close button is shown and builds the adapter. onCreate styles the system bars and
 * registers the dialog on the default EventBus, and dismiss unregisters it, so the handlers run
 * only between those two calls. Most handlers edit the adapter's own data list in place and then
 * redraw rows, while setData swaps the whole list from outside. A header shows how many entries
 * have fugitiveStatus 0, with a label chosen by the play mode.
 */
package cn.com.elnetor.app.itasktour.cathchmore.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.adapter.GrabChangeTargetFugitiveAdapter;
import cn.com.elnetor.app.itasktour.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.Finishjammer;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.FugitiveDataBean;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabLockFugitivesEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabNewFugitiverJoinEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabRescue;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GrabUseJammerEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.LockFugitiveEvent;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.fugitiveBean;
import cn.com.elnetor.app.itasktour.funbase.TeamUserLocationBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.NavigationBarType;
import com.gyf.immersionbar.OnNavigationBarListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GrabChangeTragetDialog extends Dialog {
    private Activity mActivity;
    private List<FugitiveDataBean> fugitiveDataBeanList;
    private ImageView cancel;
    private RecyclerView fugitiveRec;
    private GrabChangeTargetFugitiveAdapter changeTargetFugitiveAdapter;
    private long tripId;
    private long teamId;
    private int canVisibileDiatance;
    private TextView targetNumTv;
    //地形
    private String terrainDiff;

    /**
     * Values 0 and -1 mean no lock, and the close button then stays hidden; any other value lets
     * the tracker scan below decide.
     */
    private long lockTrackerId;
    private String tracePlayModelType;
    public GrabChangeTragetDialog(Activity context,  List<FugitiveDataBean> fugitiveDataBeanList, long tripid,
                                  long teamId, int canVisibileDiatance, String terrainditf, long lockTrackerId,
                                  String tracePlayModelType) {
        super(context, R.style.CustomeDialog);
        mActivity=context;
        this.fugitiveDataBeanList = fugitiveDataBeanList;
        this.tripId = tripid;
        this.teamId=teamId;
        this.canVisibileDiatance = canVisibileDiatance;
	    this.terrainDiff=terrainditf;
	    this.lockTrackerId=lockTrackerId;
	    this.tracePlayModelType=tracePlayModelType;
        // initViews runs from the constructor, so the views and adapter already exist before
        // onCreate registers for events and before setData can be called.
        initViews();
    }

    private void initViews() {
        // Clearing the decor view's padding and giving MATCH_PARENT for both sides lets the
        // inflated layout fill the whole window.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        Window window = getWindow();
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.change_target_dialog, null);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        setContentView(view, lp);
        // Touches outside do nothing; the back key is handled separately in onBackPressed.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        targetNumTv=findViewById(R.id.targetNumTv);
        cancel=findViewById(R.id.cancel);
        fugitiveRec=findViewById(R.id.fugitiveRec);
        fugitiveRec.setLayoutManager(new LinearLayoutManager(mActivity));
        //当前用户在某个目标的追踪者列表中时显示取消按钮
        if (lockTrackerId!=0&&lockTrackerId!=-1) {
            // Scans each target's tracker list for the signed-in user's id; the break only leaves
            // the current inner list, but once the flag is true nothing resets it. For example,
            // with lockTrackerId 42 and the user found in the second target's trackers, the button
            // is visible; with lockTrackerId -1 no scan happens and it stays gone.
            boolean fugitive=false;
            for (FugitiveDataBean fugitiveDataBean : fugitiveDataBeanList) {
                for (fugitiveBean.DataBean.TrackerListBean trackerListBean : fugitiveDataBean.trackerListBeanList) {
                    if (trackerListBean.getUserid()==UserInfoBean.getMyInfo().getId()) {
                        fugitive=true;
                        break;
                    }
                }
            }
            if (fugitive) {
                cancel.setVisibility(View.VISIBLE);
            }
            else {
                cancel.setVisibility(View.GONE);
            }
        }
        else {
            cancel.setVisibility(View.GONE);
        }
        // The close button only dismisses, which also unregisters from EventBus through the
        // override below.
        cancel.setOnClickListener(v->{
            dismiss();
        });

        // The header is counted from the same list the adapter receives, so both start in step.
        updateTargetNum(fugitiveDataBeanList);
        changeTargetFugitiveAdapter=new GrabChangeTargetFugitiveAdapter(mActivity,tracePlayModelType,terrainDiff,tripId,teamId,fugitiveDataBeanList);
        fugitiveRec.setAdapter(changeTargetFugitiveAdapter);
        ((SimpleItemAnimator) Objects.requireNonNull(fugitiveRec.getItemAnimator())).setSupportsChangeAnimations(false);
    }
    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishJammerEvent(Finishjammer event) {
        if (changeTargetFugitiveAdapter != null) {
            List<FugitiveDataBean> data = changeTargetFugitiveAdapter.getData();
            int userid = event.getActiondata().getFugitive().getUserid();
            for (FugitiveDataBean fugitiveDataBean : data) {
                if (fugitiveDataBean.userid==userid) {
                    fugitiveDataBean.isInvisible=false;
                    changeTargetFugitiveAdapter.notifyItemChanged(changeTargetFugitiveAdapter.getItemPosition(fugitiveDataBean));
                    break;
                }
            }
       }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void grabRescueEvent(GrabRescue event) {
        if (changeTargetFugitiveAdapter != null) {
            List<FugitiveDataBean> data = changeTargetFugitiveAdapter.getData();
            int userid = event.getActiondata().getFugitive().getUserid();
            for (FugitiveDataBean fugitiveDataBean : data) {
                if (fugitiveDataBean.userid==userid) {
                    changeTargetFugitiveAdapter.notifyItemChanged(changeTargetFugitiveAdapter.getItemPosition(fugitiveDataBean));
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void lockFugitiveEvent(LockFugitiveEvent event) {
        dismiss();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ImmersionBar sets dark status-bar icons and the navigation-bar colour, and its listener
        // resizes the window whenever the navigation bar appears or disappears.
        ImmersionBar.with(mActivity, this)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.main_black)
                .setOnNavigationBarListener(new OnNavigationBarListener() {
                    @Override
                    public void onNavigationBarChange(boolean show, NavigationBarType info) {
                        Window window = getWindow();
                        WindowManager.LayoutParams params = window.getAttributes();
                        // setLayout is applied first, then the width and height are taken from the
                        // screen size and written back through setAttributes below.
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT);
                        params.width = ScreenUtils.getScreenWidth();
                        if (show) { // 有导航栏
                            // With the bar shown, the height is reduced by twice BarUtils.getNavBarHeight(); without
                            // it, the full ScreenUtils.getScreenHeight() is used.
                            params.height = ScreenUtils.getScreenHeight() - BarUtils.getNavBarHeight() * 2;
                        } else { // 无导航栏
                            params.height =ScreenUtils.getScreenHeight();
                        }
                        window.setAttributes(params);
                    }
                })
                .init();
        // Registration waits until the dialog is created, so no handler runs for a dialog that was
        // built but never shown.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Replaces the shown list and recounts the header; the adapter exists from construction, so
     * this works even before show().
     */
    public void setData(List<FugitiveDataBean> dataBeans, int canvisiblediatance) {
        this.fugitiveDataBeanList = dataBeans;
        this.canVisibileDiatance = canvisiblediatance;
        changeTargetFugitiveAdapter.setList(fugitiveDataBeanList);
        updateTargetNum(fugitiveDataBeanList);
    }

    /**
     * Counts entries with fugitiveStatus 0 and writes the label, the count in blue and a unit
     * suffix; for example statuses 0, 1, 0 give a count of 2. The infection label is used when
     * tracePlayModelType equals zombie in any letter case, otherwise the tracking label.
     */
    private void updateTargetNum(List<FugitiveDataBean> list) {
        String targetText="zombie".equalsIgnoreCase(tracePlayModelType)?
                "感染目标：":"追踪目标：";
        int lived=0;
        for (FugitiveDataBean datum : list) {
            if (datum.fugitiveStatus==0) {
                lived++;
            }
        }
        SpanUtils.with(targetNumTv)
                .append(targetText)
                .append(String.valueOf(lived))
                .setForegroundColor(Color.parseColor("#63BCF8"))
                .append("人")
                .create();
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setGrabLockFugitivesEvent(GrabLockFugitivesEvent event) {
        if (changeTargetFugitiveAdapter!=null) {
            List<FugitiveDataBean> data = changeTargetFugitiveAdapter.getData();
            GrabLockFugitivesEvent.ActiondataBean.OldFugitiveBean oldFugitive = event.getActiondata().getOldFugitive();
            //将跟随目标旧的更新
            for (FugitiveDataBean datum : data) {
                //如果这一层没找到就去找下一层
                if (datum.userid==oldFugitive.getUserid()) {
                    List<fugitiveBean.DataBean.TrackerListBean> list =datum.trackerListBeanList;
                    // A null list is replaced with an empty one so the add loop has a list to
                    // fill; an existing list is emptied in place instead.
                    if (list==null) {
                        datum.trackerListBeanList=new ArrayList<>();
                    }
                    else{
                        list.clear();
                    }
                    for (int i = 0; i < oldFugitive.getTrackerList().size(); i++) {
                        fugitiveBean.DataBean.TrackerListBean trackerListBean = new fugitiveBean.DataBean.TrackerListBean();
                        datum.trackerListBeanList.add(trackerListBean);
                    }
                    break;
                }
            }
            GrabLockFugitivesEvent.ActiondataBean.NewFugitiveBean newFugitive = event.getActiondata().getNewFugitive();
            for (FugitiveDataBean datum : data) {
                if (datum.userid==newFugitive.getUserid()) {
                    List<fugitiveBean.DataBean.TrackerListBean> trackerListBeanList = datum.trackerListBeanList;
                    if (trackerListBeanList==null) {
                        datum.trackerListBeanList=new ArrayList<>();
                    }
                    else {
                        trackerListBeanList.clear();
                    }
                    for (int i = 0; i < newFugitive.getTrackerList().size(); i++) {
                        fugitiveBean.DataBean.TrackerListBean trackerListBean = new fugitiveBean.DataBean.TrackerListBean();
                        datum.trackerListBeanList.add(trackerListBean);
                    }
                    break;
                }
            }
            // The same, already-edited list is handed back so the adapter refreshes all rows in
            // one step.
            changeTargetFugitiveAdapter.setList(data);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNewFugitive(GrabNewFugitiverJoinEvent grabNewFugitiverJoinEvent) {
        //如果最新目标已经在里面就不添加
        if (changeTargetFugitiveAdapter!=null) {
            GrabNewFugitiverJoinEvent.ActiondataBean.FugitiveBean bean = grabNewFugitiverJoinEvent.getActiondata().getFugitive();
            List<FugitiveDataBean> data = changeTargetFugitiveAdapter.getData();
            //已经有了，不添加
            int userid = bean.getUserid();
            for (FugitiveDataBean datum : data) {
                if (datum.userid==userid) {
                    return;
                }
            }
            // The joined target starts with no trackers.
            ArrayList<fugitiveBean.DataBean. TrackerListBean>  trackerListBeans=new ArrayList<>();
            FugitiveDataBean fugitiveBean = new FugitiveDataBean(bean.getUserid(),bean.getAvatar(),bean.getUsername(),bean.getOid(),0
                    , false, 8E07, trackerListBeans);
            changeTargetFugitiveAdapter.addData(fugitiveBean);
            updateTargetNum(changeTargetFugitiveAdapter.getData());

        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateLocationEvent(TeamUserLocationBean.DataBean dataBean) {
        if( changeTargetFugitiveAdapter != null) {
            List<FugitiveDataBean> dataBeanList =changeTargetFugitiveAdapter.getData();
            for (FugitiveDataBean bean : dataBeanList) {
                int userid = bean.userid;
                LatLng latLng = GrabTraceFragment.fugitiveLocationMap.get(userid);
                bean.distance=AMapUtils.calculateLineDistance(GrabTraceActivity.getMyGPS(), latLng);
                changeTargetFugitiveAdapter.notifyItemChanged(changeTargetFugitiveAdapter.getItemPosition(bean));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void useJammerEvent(GrabUseJammerEvent event) {
        if (changeTargetFugitiveAdapter != null) {
            List<FugitiveDataBean> data = changeTargetFugitiveAdapter.getData();
            int userid = event.getActiondata().getFugitive().getUserid();
            for (FugitiveDataBean fugitiveDataBean : data) {
                if (fugitiveDataBean.userid==userid) {
                    fugitiveDataBean.isInvisible=true;
                    changeTargetFugitiveAdapter.notifyItemChanged(changeTargetFugitiveAdapter.getItemPosition(fugitiveDataBean));
                    break;
                }
            }
        }
    }
}
