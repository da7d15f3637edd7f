/*
 * Shows a compass screen: a dial turns with the device heading, an arrow points at a target, and a
 * distance readout appears beside them. Once the target is within reach, a tip button offers
 * check-in or claiming the task. CompassManager drives the screen: onResume starts it and
 * registers this fragment as its angle listener, and onPause stops it and detaches the listener.
 * updateMyLocation pushes new positions through the shared CompassParams. The reach branch and the
 * tip's click handler read the task bean, creation type, remaining time and select listener that
 * setParameters stores, and an EventBus subscription lets other code close the screen.
 */
package cn.com.elnetor.app.itasktour.catchone.fragment;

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
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.StringUtils;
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

public class CompassTraceFragment extends BaseGameFragment implements CompassManager.CompassAngleListener {

    /**
     * Static factory that stores the listener the navigation button calls, directly in a field.
     */
    public static CompassTraceFragment newInstance(OnCompassFragmentListener listener) {
        CompassTraceFragment f = new CompassTraceFragment();
        f.mListener = listener;
        return f;
    }

    /**
     * Shared compass parameters, filled by setParameters or created in getData from the current
     * GPS fix. updateMyLocation changes them in place and re-sends them to CompassManager.
     */
    private CompassParams mInfo;

    private OnCompassFragmentListener mListener;
    private ImageView target_arrow,compass_image;

    private ImageView iv_back;
    private RelativeLayout whole_compass;
    private LinearLayout compass_text_view_rl;
    private TextView distance_text,locationDes;
    private TextView unit_text;
    private Button start_btn;
    /**
     * Last dial and arrow angles, kept so that each new rotation animation starts where the
     * previous one ended.
     */
    private float currentDegree = 0f;
    private float currentDestinationDegree = 0f;
    private TextView tv_tip_go;
    private OnLocationSelectListener locationSelectListener;
    private LocationTaskBean locationTaskBean;
    /**
     * Creation type 0 is the only case where the remaining time in mills can block the tip action.
     */
    private int mCreatedType;
    /**
     * Remaining milliseconds; a positive value marks the point as not yet open. updateMills
     * refreshes it.
     */
    private long mills;

    public CompassTraceFragment() {
        GAME_VIEW_TAG = "compass";
    }

    @Override
    public void onMyAngleChange(float degree){
        // Shifts the start angle by 360 when the jump is over 180, so the dial turns the short
        // way. For example, from 350 to 10: from - degree = 340 > 180, so from becomes -10, and
        // the animation runs -10 to 10 (20 degrees) instead of 340 degrees back.
        float from = currentDegree;
        if (degree - from > 180) from += 360;
        else if (from - degree > 180) from -= 360;
        RotateAnimation ra = new RotateAnimation(from,degree,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        ra.setDuration(200);
        ra.setFillAfter(true);
        // The view may not be inflated yet when the sensor callback arrives, so the animation is
        // skipped in that case.
        if (whole_compass != null){
            whole_compass.startAnimation(ra);
        }

        currentDegree = degree;
    }

    @Override
    public void onTargeAngleChange(int distance,float targetDegree){

        RotateAnimation ra = new RotateAnimation(currentDestinationDegree,targetDegree,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        ra.setDuration(200);
        ra.setFillAfter(true);
        target_arrow.startAnimation(ra);

        currentDestinationDegree = targetDegree;
        // formatDistance yields a number and a unit. Below 10 m the number is replaced by "<" plus
        // the less_than_10m string formatted with 10, but the unit still comes from ranges[1].
        String[] ranges = StringUtils.formatDistance(distance);
        if (distance < 10){
            distance_text.setText("<" + getContext().getString(R.string.less_than_10m,10));
        }else {
            distance_text.setText(ranges[0]);
        }
        unit_text.setText(ranges[1]);
        // Hidden while farther than reachDistance; at exactly reachDistance or closer the tip
        // shows. With reachDistance 30, 31 m hides it and 30 m shows it.
        if(mInfo.reachDistance < distance){
            tv_tip_go.setVisibility(View.INVISIBLE);
        }else{
            tv_tip_go.setVisibility(View.VISIBLE);
            if(null != mFragmentAppearListener) {
                // help type 2: the target has been reached
                mFragmentAppearListener.onNeedHelp(2);
            }
            // For type 0, a started trace shows the check-in label, with the greyed background
            // while mills is positive. A trace not yet started shows the claim-task label. Other
            // types always use the normal background and pick the label only from the trace start
            // time.
            if (mCreatedType == 0){
                if (locationTaskBean.getTraceStartTime() > 0){
                    tv_tip_go.setText("签到");

                    if (mills > 0){
                        tv_tip_go.setBackgroundResource(R.drawable.trace_bg_small_task_item_ignore);
                    }else {
                        tv_tip_go.setBackgroundResource(R.drawable.safe_progress_shape);
                    }

                }else {
                    tv_tip_go.setText("领取任务");
                    tv_tip_go.setBackgroundResource(R.drawable.safe_progress_shape);
                }
            }else {
                tv_tip_go.setBackgroundResource(R.drawable.safe_progress_shape);
                if (locationTaskBean.getTraceStartTime() > 0){
                    tv_tip_go.setText("签到");
                }else {
                    tv_tip_go.setText("领取任务");
                }
            }



        }
    }

    @Override
    public void onCompassInfoError() {
        // Hides the tip whenever compass data is invalid, so its action cannot be tapped until a
        // later in-reach update shows it again.
        tv_tip_go.setVisibility(View.INVISIBLE);
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trace_compass,container,false);

        // Paired with the unregister in onDestroy.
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
        // Stays hidden until the first target update that falls within reachDistance.
        tv_tip_go.setVisibility(View.INVISIBLE);
        tv_tip_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(mActivity).loadSound(R.raw.task_click);

                // The only case that blocks: type 0, a started trace and a positive mills, which
                // shows a wait toast. Every other case hands the bean to the select listener and
                // closes the screen. Without a listener, a tap only plays the sound.
                if (mCreatedType == 0){
                    if (locationTaskBean.getTraceStartTime() > 0){
                        if (mills > 0){
                            XToastUtil.showTraceTextToast(getActivity(), "点位还未开放，请耐心等待");
                        }else {
                            if (locationSelectListener != null){
                                locationSelectListener.onLocationSelected(locationTaskBean);

                                disappear();
                            }
                        }
                    }else {
                        if (locationSelectListener != null){
                            locationSelectListener.onLocationSelected(locationTaskBean);

                            disappear();
                        }
                    }
                }else {
                    if (locationSelectListener != null){
                        locationSelectListener.onLocationSelected(locationTaskBean);

                        disappear();
                    }
                }





            }
        });
        compass_image = rootView.findViewById(R.id.compass_image);

        // Trip config flags decide the layout. With direction on, the dial shows and the distance
        // text stays at normal scale, visible only if showDistance is set. With direction off, the
        // dial is gone and the distance text is either enlarged 1.5x or removed.
        if (getTrip() != null){
            boolean showDirection = getTrip().getTripConfigBean().getShowDirection();
            boolean showDistance = getTrip().getTripConfigBean().getShowDistance();
            boolean permitNav = getTrip().getTripConfigBean().getPermitNav();

            if (showDirection){
                whole_compass.setVisibility(View.VISIBLE);
                compass_text_view_rl.setScaleX(1.0f);
                compass_text_view_rl.setScaleY(1.0f);
                if (showDistance){
                    compass_text_view_rl.setVisibility(View.VISIBLE);
                }else {
                    compass_text_view_rl.setVisibility(View.INVISIBLE);
                }
            }else {
                whole_compass.setVisibility(View.GONE);

                if (showDistance){
                    compass_text_view_rl.setScaleX(1.5f);
                    compass_text_view_rl.setScaleY(1.5f);
                    compass_text_view_rl.setVisibility(View.VISIBLE);
                }else {
                    compass_text_view_rl.setScaleX(1.0f);
                    compass_text_view_rl.setScaleY(1.0f);
                    compass_text_view_rl.setVisibility(View.GONE);
                }
            }

            // INVISIBLE rather than GONE keeps the button's layout space when navigation is not
            // permitted.
            start_btn.setVisibility(permitNav ? View.VISIBLE : View.INVISIBLE);
        }

        start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != mListener) {
                    // Requests navigation to the target stored in the current compass params.
                    mListener.onRequestNavigation(mInfo.targetLocation);
                }
            }
        });

        TextView helpView = rootView.findViewById(R.id.tv_compass_help);
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != mFragmentAppearListener) {
                    mFragmentAppearListener.requestAppear("trace_compass_help", true, false);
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
        // Returns early without a view, because it writes to locationDes. The description text is
        // set, but the view is then always hidden.
        super.getData();

        if(null == rootView) {
            return;
        }

        // Fallback params seeded with the current GPS position when setParameters supplied none.
        if(null == mInfo) {
            mInfo = new CompassParams();
            mInfo.myLocation = getMyGps();
        }
        if(TextUtils.isEmpty(mInfo.description)) {
            locationDes.setText("");
        }
        else {
            locationDes.setText(mInfo.description);
        }
        locationDes.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts the manager and attaches this fragment; onPause reverses both, so this fragment's
        // callbacks are detached whenever it is paused.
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
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
    }

    @Override
    public void afterDisappear() {
        super.afterDisappear();
    }

    /**
     * Ignored before the view exists. Otherwise it updates the position inside the shared params
     * and re-sends them to the manager.
     */
    public void updateMyLocation(LatLng myLatLng) {
        if (rootView != null){
            mInfo.myLocation = myLatLng;
            CompassManager.getInstance().updateParams(mInfo);
        }

    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        // Hides the shared top bar's back icon; this screen uses its own iv_back button.
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;

        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        // When the base class handles back, this returns true. Otherwise the disappear request
        // consumes it.
        if(super.handleBack()) {
            return true;
        }

        if(null != mFragmentAppearListener) {
            mFragmentAppearListener.requestDisappear(getViewTag(), true);
            return true;
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    // parameters: compass params, task bean, created type, remaining millis, select listener
    @Override
    public void setParameters(Object... objs) {
        // Each position is optional, and missing ones keep their defaults (type 0, mills 0).
        // objs[2] must be an Integer and objs[3] a Long, because unboxing casts from Object throw
        // ClassCastException on any other boxed type.
        if(objs.length > 0) {
            mInfo = (CompassParams) objs[0];
        }

        if(objs.length > 1){
            locationTaskBean = (LocationTaskBean) objs[1];
        }

        if(objs.length > 2){
            mCreatedType = (int) objs[2];
        }

        if(objs.length > 3){
            mills = (long) objs[3];
        }

        if(objs.length > 4){
            locationSelectListener = (OnLocationSelectListener) objs[4];
        }
    }

    @Override
    public void onHelpClick(int helpType) {
        super.onHelpClick(helpType);

        if(helpType == 2) {
            disappear();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(DisappearFragment event){

        mActivity.onBackPressed();

    }

    /**
     * The new value takes effect on the next tap and on the next in-reach target update; the tip's
     * current background is not refreshed here.
     */
    public void updateMills(long mills) {
        this.mills = mills;
    }
}
