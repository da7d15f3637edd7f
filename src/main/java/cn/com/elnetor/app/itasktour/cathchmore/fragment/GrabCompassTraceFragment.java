/*
 * Shows a compass that guides the user to one target point, with a rotating dial, a target arrow,
 * a distance readout and a button for claiming or checking in at the point. The caller first
 * passes the target, task type, remaining wait time and a selection callback through
 * setParameters. While the fragment is resumed, CompassManager feeds it heading and target
 * updates; updateMyLocation and updateMills push fresh location and wait time in from outside.
 * Once the reported distance is within the reach distance, the button appears. Tapping it passes
 * the LocationTaskBean to the callback and closes the fragment.
 */
package cn.com.elnetor.app.itasktour.cathchmore.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.DisappearFragment;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TopBarInfo;
import cn.com.elnetor.app.itasktour.view.game.listener.OnCompassFragmentListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.itasktour.view.game.listener.OnLocationSelectListener;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.amap.api.maps.model.LatLng;

import compass.CompassManager;
import compass.CompassParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *  轨迹打点指南针
 */

public class GrabCompassTraceFragment extends BaseGameFragment implements CompassManager.CompassAngleListener {
    /**
     * Task type from params[2]. The value 0 selects the branch that checks trace start time and
     * remaining wait. Every other value skips the wait check.
     */
    private int mCreatedType;
    /**
     * Supplied as params[0], or created in getData holding only the current GPS fix. The code
     * reads reachDistance, targetLocation and description from it and rewrites myLocation.
     */
    private CompassParams mInfo;
    /**
     * Last dial angle. The next dial rotation starts from it.
     */
    private float currentDegree = 0f;
    /**
     * Last target-arrow angle. The next arrow rotation starts from it.
     */
    private float currentDestinationDegree = 0f;

    private RelativeLayout whole_compass;
    private LinearLayout compass_text_view_rl;
    private OnCompassFragmentListener mListener;
    private ImageView iv_back;
    private Button start_btn;
    private TextView text_info;
    private TextView locationDes;
    private TextView distance_text;
    private TextView unit_text;
    private TextView tv_tip_go;
    private ImageView target_arrow;
    private ImageView compass_image;

    //目标地点实例
    private LocationTaskBean locationTaskBean;
    //定位到目标点，需要用户选择点位是否可用的回调
    private OnLocationSelectListener locationSelectListener;
    /**
     * Remaining time before the point opens, from params[3] or updateMills. A value above 0 blocks
     * check-in only when type is 0 and the trace start time is above 0.
     */
    private long mills;

    /**
     * The listener is kept only in a field, and the navigation click checks it for null before
     * use.
     */
    public static GrabCompassTraceFragment newInstance(OnCompassFragmentListener listener) {
        GrabCompassTraceFragment fragment = new GrabCompassTraceFragment();
        fragment.mListener = listener;
        return fragment;
    }

    public GrabCompassTraceFragment() {
        super();
        GAME_VIEW_TAG = "compass";
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here is paired with the unregister in onDestroy, so userEquip receives
        // events for the fragment's whole life.
        rootView = inflater.inflate(R.layout.fragment_trace_compass, container, false);
        EventBus.getDefault().register(this);
        target_arrow = rootView.findViewById(R.id.target_arrow);
        iv_back = rootView.findViewById(R.id.iv_back);
        whole_compass = rootView.findViewById(R.id.whole_compass);
        compass_text_view_rl = rootView.findViewById(R.id.compass_text_view_rl);
        distance_text = rootView.findViewById(R.id.distance_text);
        locationDes = rootView.findViewById(R.id.text_info);
        unit_text = rootView.findViewById(R.id.unit_text);
        start_btn = rootView.findViewById(R.id.start_btn);
        tv_tip_go = rootView.findViewById(R.id.tv_tip_go);
        // Stays hidden until onTargeAngleChange reports a distance within reach.
        tv_tip_go.setVisibility(View.INVISIBLE);
        //锁定点位
        tv_tip_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance(mActivity).loadSound(R.raw.task_click);
                // Example: with type 0 and trace start time above 0, a mills value of 5000 only
                // shows a toast, while 0 selects the point and closes the fragment. With trace
                // start time 0, or any other type, it selects and closes whatever mills holds. All
                // of this needs setParameters to have supplied locationTaskBean.
                if (mCreatedType == 0) {
                    //打点
                    if(locationTaskBean.getTraceStartTime() > 0){
                        //开始了签到
                        if(mills > 0){
                            XToastUtil.showTraceTextToast(getActivity(), "点位还未开放，请耐心等待");
                        }else{
                            //签到
                            if(locationSelectListener != null){
                                locationSelectListener.onLocationSelected(locationTaskBean);
                                disappear();
                            }
                        }
                    }else{
                        //没开始签到
                        if(locationSelectListener != null){
                            locationSelectListener.onLocationSelected(locationTaskBean);
                            disappear();
                        }
                    }
                } else {
                    if(locationSelectListener != null){
                        locationSelectListener.onLocationSelected(locationTaskBean);
                        disappear();
                    }
                }
            }
        });
        compass_image = rootView.findViewById(R.id.compass_image);
        // Trip config sets the layout. With direction on, the dial is shown, and the text at
        // normal scale shows only when distance is on. With direction off, the dial is gone, and
        // the text is either enlarged 1.5 times when distance is on or gone. If there is no trip,
        // the layout defaults stay.
        if(getTrip() != null){
            boolean showDirection = getTrip().getTripConfigBean().getShowDirection();
            boolean showDistance = getTrip().getTripConfigBean().getShowDistance();
            boolean showNavigation = getTrip().getTripConfigBean().getPermitNav();
            if (showDirection){
                whole_compass.setVisibility(View.VISIBLE);
                compass_text_view_rl.setScaleX(1f);
                compass_text_view_rl.setScaleY(1f);
                if(showDistance){
                    compass_text_view_rl.setVisibility(View.VISIBLE);
                }else{
                    compass_text_view_rl.setVisibility(View.INVISIBLE);
                }
            }else{
                whole_compass.setVisibility(View.GONE);
                if(showDistance){
                    compass_text_view_rl.setScaleX(1.5f);
                    compass_text_view_rl.setScaleY(1.5f);
                    compass_text_view_rl.setVisibility(View.VISIBLE);
                }else{
                    compass_text_view_rl.setScaleX(1f);
                    compass_text_view_rl.setScaleY(1f);
                    compass_text_view_rl.setVisibility(View.GONE);
                }
            }
            start_btn.setVisibility(showNavigation ? View.VISIBLE : View.INVISIBLE);
        }

        start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Uses targetLocation from mInfo, which exists once getData has run.
                    mListener.onRequestNavigation(mInfo.targetLocation);
                }
            }
        });

        //帮助
        TextView tv_compass_help = rootView.findViewById(R.id.tv_compass_help);
        tv_compass_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mFragmentAppearListener != null){
                    mFragmentAppearListener.requestAppear("trace_grab_compass_help", true, false);
                }
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disappear();
            }
        });
        return rootView;
    }

    @Override
    protected void getData() {
        super.getData();
        // Returns early when init has not built a view, so the text views are never touched before
        // inflation.
        if (rootView == null) {
            return;
        }

        // When no parameters were passed, the target fields stay at CompassParams defaults and
        // only myLocation is filled.
        if (mInfo == null) {
            mInfo = new CompassParams();
            mInfo.myLocation = getMyGps();
        }
        if (TextUtils.isEmpty(mInfo.description)) {
            locationDes.setText("");
        } else {
            locationDes.setText(mInfo.description);
        }
        // The description is set but always hidden.
        locationDes.setVisibility(View.GONE);
    }

    /**
     * Parameters are positional, from 0 to 4. A shorter array leaves the later fields unchanged. A
     * wrong type throws ClassCastException, and a null at index 2 or 3 throws NullPointerException
     * on unboxing.
     */
    @Override
    public void setParameters(Object... params) {
        if (params.length > 0) {
            mInfo = (CompassParams) params[0];
        }
        //目标点
        if(params.length > 1){
            locationTaskBean = (LocationTaskBean) params[1];
        }
        //任务类型
        if(params.length > 2){
            mCreatedType = (int) params[2];
        }
        //点位开放前的剩余时间
        if(params.length > 3){
            mills = (long) params[3];
        }

        //回调
        if(params.length > 4){
            locationSelectListener = (OnLocationSelectListener) params[4];
        }
    }

    /**
     * Ignored before the view exists. After that, the whole params object is handed back to
     * CompassManager.
     */
    public void updateMyLocation(LatLng latLng) {
        if (rootView != null) {
            mInfo.myLocation = latLng;
            CompassManager.getInstance().updateParams(mInfo);
        }
    }

    /**
     * The next onTargeAngleChange repaints the button background using this value, and the next
     * click checks it.
     */
    public void updateMills(long mills){
        this.mills = mills;
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        // The top-bar back icon is hidden because the layout's own iv_back closes the fragment.
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        // When the base class handles back, this returns true. Otherwise it asks the appear
        // listener to remove this view, and returns true only when such a listener exists.
        if (super.handleBack()) {
            return true;
        } else {
            if (mFragmentAppearListener != null) {
                mFragmentAppearListener.requestDisappear(getViewTag(), true);
                return true;
            }
        }
        return false;
    }

    @Override
    public void afterDisappear() {
        super.afterDisappear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The start and stop in onResume and onPause, together with the listener swap, limit
        // compass callbacks to the time the fragment is in the foreground.
        CompassManager.getInstance().start();
        CompassManager.getInstance().setOnCompassAngleChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CompassManager.getInstance().stop();
        CompassManager.getInstance().setOnCompassAngleChangeListener(null);
    }

    @Override
    public void onMyAngleChange(float angle) {
        float from = currentDegree;
        // Takes the short way round. With currentDegree 350 and angle 10, the start becomes -10,
        // so the dial turns 20 degrees instead of 340. With 10 and 350, the start becomes 370.
        if (angle - from > 180) from += 360;
        else if (from - angle > 180) from -= 360;
        Animation mAnimation = new RotateAnimation(from, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setDuration(200);
        // RotateAnimation does not change view properties, so fillAfter is what keeps the dial in
        // its rotated pose.
        mAnimation.setFillAfter(true);
        if (whole_compass != null) {
            whole_compass.startAnimation(mAnimation);
        }
        // The raw angle is stored, not the shifted start.
        currentDegree = angle;
    }

    @Override
    public void onTargeAngleChange(int distance, float angle) {
        Animation mTargetAnimation = new RotateAnimation(currentDestinationDegree, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mTargetAnimation.setDuration(200);
        mTargetAnimation.setFillAfter(true);
        // No wrap adjustment is applied here. The arrow animates directly from the previous stored
        // angle.
        target_arrow.startAnimation(mTargetAnimation);

        currentDestinationDegree = angle;

        // The result is read as the number at index 0 and the unit at index 1. Under 10, the
        // number is replaced by "<" plus less_than_10m formatted with 10, but the unit is still
        // taken from the array.
        String[] arr = StringUtils.formatDistance(distance);
        if(distance < 10){
            distance_text.setText("<"+getContext().getString(R.string.less_than_10m, 10));
        }else{
            distance_text.setText(arr[0]);
        }
        unit_text.setText(arr[1]);
        // Distance equal to the reach distance counts as reached. With reachDistance 50, a
        // distance of 50 shows the button and 51 hides it. While within reach, onNeedHelp(2) fires
        // on every update.
        if (mInfo.reachDistance < distance) {
            tv_tip_go.setVisibility(View.INVISIBLE);
        } else {
            tv_tip_go.setVisibility(View.VISIBLE);
            if(mFragmentAppearListener != null){
                mFragmentAppearListener.onNeedHelp(2);
            }
            // For type 0 with trace start time above 0, the label is check-in. Its background
            // looks disabled while mills is above 0, which matches the toast-only click. Otherwise
            // the normal background is used, and the label depends only on trace start time.
            if (mCreatedType == 0) {
                if(locationTaskBean.getTraceStartTime() > 0){
                    //签到
                    tv_tip_go.setText("签到");
                    if(mills > 0){
                        tv_tip_go.setBackgroundResource(R.drawable.trace_bg_small_task_item_ignore);
                    }else{
                        tv_tip_go.setBackgroundResource(R.drawable.safe_progress_shape);
                    }
                }else{
                    //打点
                    tv_tip_go.setText("领取任务");
                    tv_tip_go.setBackgroundResource(R.drawable.safe_progress_shape);
                }

            } else {
                tv_tip_go.setBackgroundResource(R.drawable.safe_progress_shape);
                if(locationTaskBean.getTraceStartTime() > 0){
                    tv_tip_go.setText("签到");
                }else{
                    tv_tip_go.setText("领取任务");
                }
            }
        }
    }

    @Override
    public void onCompassInfoError() {
        // A compass error hides the button until the next in-reach update shows it again.
        tv_tip_go.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any DisappearFragment event on the main thread presses back on the host activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(DisappearFragment disappear) {
        mActivity.onBackPressed();
    }

    @Override
    public void onHelpClick(int helpItem) {
        super.onHelpClick(helpItem);
        // Help item 2 is the same code that onTargeAngleChange raises on reaching the point, and
        // choosing it closes the fragment.
        if (helpItem == 2) {
            disappear();
        }
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
    }
}
