/*
 * Shows a compass screen that turns a compass dial to the device heading and points a target arrow
 * along the bearing from the player's position to a target, with the distance beside it.
 * Accelerometer and magnetometer readings arrive through onSensorChanged while the fragment is
 * resumed and drive getValue, which animates the dial. Location updates come in through
 * updateMyLocation and run angleFromCoordinate, which sets the distance text and animates the
 * arrow. The CompassParams held in mInfo, supplied by setParameters or built in getData, must
 * exist before the top bar is built or a location is pushed.
 */
package cn.com.elnetor.app.itasktour.cathchmore.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TopBarInfo;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import compass.CompassParams;

public class GrabTraceTaskCompassFragment extends BaseGameFragment implements SensorEventListener {

    private LinearLayout backMap;
    private ImageView target_arrow;
    private RelativeLayout whole_compass;
    private LinearLayout compass_text_view_rl;
    private TextView distance_text;
    private TextView locationDes;
    private TextView unit_text;
    private SensorManager mSensorManager;
    /**
     * Sensor scratch state: values receives azimuth, pitch and roll, r is the 3x3 rotation matrix,
     * and gravity and geomagnetic keep the latest accelerometer and magnetometer readings;
     * onResume allocates them anew, so earlier readings are dropped on each resume.
     */
    private float values[],r[],gravity[],geomagnetic[];
    /**
     * Last dial rotation in degrees, kept unwrapped so it may drift past plus or minus 360 as
     * getValue picks the short way round.
     */
    private float currentDegree = 0f;
    /**
     * Last target-arrow rotation in degrees, the start angle of the next arrow animation.
     */
    private float currentDestinationDegree = 0f;
    private Button start_btn;
    private CompassParams mInfo;
    private ImageView compass_image;

    public GrabTraceTaskCompassFragment() {
        GAME_VIEW_TAG = "grab_task_trace_compass";
    }

    /**
     * Needs both positions; with either missing, the arrow and the distance text stay as they
     * were.
     */
    private void angleFromCoordinate() {
        if(null == mInfo.myLocation || null == mInfo.targetLocation){
            return;
        }
        double rotationRadian = getRotate(mInfo.myLocation,mInfo.targetLocation);

        // getRotate returns -180 to 180; shifting negatives gives 0 to 360, so a target to the
        // south-west gives atan2(-1,-1) = -135, stored as 225.
        if (rotationRadian < 0) {
            rotationRadian += 360;
        }

        // Straight-line distance in metres, truncated to whole metres before formatting.
        int distance = (int) AMapUtils.calculateLineDistance(mInfo.myLocation,mInfo.targetLocation);
        // formatDistance returns two strings: the first is shown as the number, the second as the
        // unit.
        String[] result = StringUtils.formatDistance(distance);
        //距离格式化
        if (distance < 10) {
            // Under 10 m the number becomes "<" followed by the less_than_10m string formatted
            // with 10, while the unit text still comes from formatDistance.
            distance_text.setText("<"+getContext().getString(R.string.less_than_10m,10));
        } else {
            distance_text.setText(result[0]);
        }
        unit_text.setText(result[1]);
        targetArrowChange((float) rotationRadian);
    }

    /**
     * Treats latitude and longitude as plane coordinates: atan2 of the longitude difference over
     * the latitude difference, in degrees, measures clockwise from north, so a target due east
     * gives 90 and one due south gives 180; with either point null it returns 0.
     */
    private float  getRotate(LatLng locationA, LatLng locationB){
        if(null == locationA || null == locationB){
            return 0;
        }
        double ay=locationA.latitude;
        double ax=locationA.longitude;
        double by=locationB.latitude;
        double bx=locationB.longitude;
        return (float) (Math.atan2(bx-ax,by-ay)/Math.PI*180);
    }

    /**
     * 旋转指南针
     */
    private void getValue() {

        // The rotation matrix is built from the latest gravity and magnetic readings, and
        // getOrientation writes the azimuth from it into values[0] in radians.
        SensorManager.getRotationMatrix(r, null, gravity, geomagnetic);
        SensorManager.getOrientation(r, values);

        /** 获取z轴偏转角度 */
        int degree3  = (int)Math.toDegrees(values[0]);
        // Azimuth normalized to 0..359 whole degrees.
        degree3 = degree3 < 0 ? degree3+360 : degree3;
        // Negated so the dial turns against the heading, then shifted by 360 until it lies within
        // 180 of currentDegree so the animation takes the short arc: with currentDegree -350 and a
        // heading of 5, -5 becomes -365, a 15 degree turn instead of 345.
        float degree4 = -degree3;
        while (degree4 - currentDegree > 180) degree4 -= 360;
        while (degree4 - currentDegree < -180) degree4 += 360;
        // Rotates about the view's centre; setFillAfter keeps the end angle once the 200 ms
        // animation ends, and storing degree4 makes the next animation start from there.
        Animation a = new RotateAnimation(currentDegree, degree4,  Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(200);
        a.setFillAfter(true);
        if(null != whole_compass) {
            whole_compass.startAnimation(a);
        }
        currentDegree = degree4;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Magnetometer readings are only stored; each accelerometer reading recomputes the dial
        // with the latest stored magnetic values, so the dial updates at the accelerometer rate.
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values;
            getValue();
        }
    }

    public static GrabTraceTaskCompassFragment newInstance(){
        GrabTraceTaskCompassFragment fragment = new GrabTraceTaskCompassFragment();
        return fragment;
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters this listener from every sensor so no readings arrive while paused.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manager is normally set in init; this fetches it again only if it is missing.
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        }
        Sensor magneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A sensor the device lacks is simply not registered.
        if (magneticSensor != null) {
            mSensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        if (accelerometerSensor != null) {
            mSensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        values = new float[3];
        gravity = new float[3];
        r = new float[9];
        geomagnetic = new float[3];
    }

    /**
     * Rotates the arrow about its centre from the previous angle to the given bearing; unlike the
     * dial, the angle is used as given, with no shift toward the nearest arc.
     */
    private void targetArrowChange(float angle) {
        float degree = angle;
        Animation a = new RotateAnimation(currentDestinationDegree, degree,  Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(200);
        a.setFillAfter(true);
        target_arrow.startAnimation(a);
        currentDestinationDegree = degree;
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
    }

    @Override
    public void afterDisappear() {
        super.afterDisappear();
    }

    @Override
    protected void getData() {
        super.getData();
        if(null == rootView){
            return;
        }
        // Without parameters from setParameters, a default CompassParams seeded with the current
        // GPS position is used.
        if(null == mInfo){
            mInfo = new CompassParams();
            mInfo.myLocation = getMyGps();
        }
        if(TextUtils.isEmpty(mInfo.description)){
            locationDes.setText("");
        }else{
            locationDes.setText(mInfo.description);
        }
        // The description text is set, but the view is hidden either way.
        locationDes.setVisibility(View.GONE);
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        // Reads mInfo without a null check, so setParameters or getData must have set it first; an
        // empty title falls back to the new_mission string.
        if(TextUtils.isEmpty(mInfo.title)){
            mTopBarInfo.title = getString(R.string.new_mission);
        }else{
            mTopBarInfo.title = mInfo.title;
        }
        return mTopBarInfo;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_grab_trace_task_compass,container,false);
        backMap = rootView.findViewById(R.id.backMap);
        target_arrow = rootView.findViewById(R.id.target_arrow);
        whole_compass = rootView.findViewById(R.id.whole_compass);
        compass_text_view_rl = rootView.findViewById(R.id.compass_text_view_rl);
        distance_text = rootView.findViewById(R.id.distance_text);
        locationDes = rootView.findViewById(R.id.text_info);
        unit_text = rootView.findViewById(R.id.unit_text);
        mSensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
        start_btn = rootView.findViewById(R.id.start_btn);
        compass_image = rootView.findViewById(R.id.compass_image);
        // Trip config picks the layout: with direction shown, the dial is visible and the distance
        // row is at normal scale, visible or invisible (still taking space) per showDistance;
        // without direction, the dial is gone and the distance row is enlarged 1.5 times if shown
        // or removed if not.
        if(getTrip() != null) {
            boolean showDirection = getTrip().getTripConfigBean().getShowDirection();
            boolean showDistance = getTrip().getTripConfigBean().getShowDistance();
            boolean permitNav = getTrip().getTripConfigBean().getPermitNav();
            if(showDirection){
                whole_compass.setVisibility(View.VISIBLE);
                compass_text_view_rl.setScaleX(1);
                compass_text_view_rl.setScaleY(1);
                if(showDistance) {
                    compass_text_view_rl.setVisibility(View.VISIBLE);
                } else {
                    compass_text_view_rl.setVisibility(View.INVISIBLE);
                }
            }else{
                whole_compass.setVisibility(View.GONE);
                if(showDistance){
                    compass_text_view_rl.setScaleX((float) 1.5);
                    compass_text_view_rl.setScaleY((float) 1.5);
                    compass_text_view_rl.setVisibility(View.VISIBLE);
                } else {
                    compass_text_view_rl.setScaleX(1);
                    compass_text_view_rl.setScaleY(1);
                    compass_text_view_rl.setVisibility(View.GONE);
                }
            }
            // The navigation button is hidden but still laid out when navigation is not permitted.
            start_btn.setVisibility(permitNav ? View.VISIBLE:View.INVISIBLE);
        }
        // Both back-to-map and start close this screen through disappear.
        backMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disappear();
            }
        });
        start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disappear();
            }
        });
        ((TextView)rootView.findViewById(R.id.tv_compass_help)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help screen through the appear listener only when one is attached.
                if(null != mFragmentAppearListener) {
                    mFragmentAppearListener.requestAppear("trace_grab_compass_help",true,false);
                }
            }
        });
        return rootView;
    }

    @Override
    public void setParameters(Object... args) {
        // The first argument must be a CompassParams or the cast throws; with no arguments the
        // current mInfo is kept.
        if(args.length > 0){
            mInfo = (CompassParams)args[0];
        }
    }

    public void updateMyLocation(LatLng latLng){
        // Ignored until the view has been created; it needs mInfo set and recomputes the arrow and
        // distance at once.
        if(null != rootView){
            mInfo.myLocation = latLng;
            angleFromCoordinate();
        }
    }

    @Override
    public boolean handleBack() {
        // Always reports the back press as handled; when the base class does not handle it, this
        // screen closes.
        if(!super.handleBack()) {
            disappear();
            return true;
        }
        return true;
    }
}
