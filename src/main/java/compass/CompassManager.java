/*
 * Turns accelerometer and magnetometer readings into the phone's heading and, using the positions
 * in CompassParams, into the distance and bearing to one target or to each of a list of candidate
 * places. Sensor events are low-pass filtered into the shared gravity and geomagnetic arrays. Once
 * both arrays have a reading, a rotation matrix gives the azimuth, and report() pushes it, plus
 * any target measurements, to whichever listeners are set. updateParams and updateTargets also
 * call report(), so a position change reaches listeners without waiting for a sensor event.
 * Listeners must be set before start() if they are to hear about a missing sensor.
 */
package compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 指南针：用加速度计和磁力计算出手机朝向，再按 CompassParams 里的位置算出到目标的距离和方位。
 * 朝向以表盘旋转角给出（正北朝上时为 0，手机向东转 90 度时为 -90）；目标方位是从正北顺时针的角度。
 * 单目标页面注册 CompassAngleListener，地点卡片列表注册 CompassListener。
 */
public class CompassManager implements SensorEventListener {

    /** 单目标：一个目标的距离和方位 */
    public interface CompassAngleListener {
        void onMyAngleChange(float degree);

        void onTargeAngleChange(int distance, float targetDegree);

        void onCompassInfoError();
    }

    /** 多目标：每个候选地点的距离和方位，与 needCheckList 一一对应 */
    public interface CompassListener {
        void onMyAngleChange(float degree);

        void onTargeAngleChange(List<Integer> distanceList, List<Float> degreeList, List<LocationTaskBean> needCheckList);

        void onCompassInfoError();
    }

    /**
     * Weight of each new sample in the low-pass filter: the filtered value moves 15% of the way
     * toward the sample, so going from 0 toward 10 gives 1.5.
     */
    private static final float SMOOTHING = 0.15f;
    /**
     * The heading must move at least this many degrees (circular distance) from the last reported
     * heading before a sensor event calls report(), which keeps small jitter from flooding the
     * listeners.
     */
    private static final float MIN_CHANGE = 1f;

    private static CompassManager instance;

    private final SensorManager sensorManager;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity;
    private boolean hasGeomagnetic;
    private boolean started;
    /**
     * Stays NaN until the first rotation matrix succeeds; while it is NaN, report() skips
     * onMyAngleChange but still sends target measurements.
     */
    private float azimuth = Float.NaN;
    /**
     * The azimuth that last triggered a report from a sensor event; NaN means none yet, so the
     * first computed heading is always reported.
     */
    private float lastReported = Float.NaN;

    private CompassParams params;
    private CompassParams targets;
    private TripBean tripBean;
    private CompassAngleListener angleListener;
    private CompassListener mutiTargetListener;

    /**
     * The sensor service comes from the application context, so the singleton holds no screen
     * reference; if it is null, start() treats both sensors as missing.
     */
    private CompassManager() {
        sensorManager = (SensorManager) TasktourApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
    }

    public static synchronized CompassManager getInstance() {
        if (instance == null) {
            instance = new CompassManager();
        }
        return instance;
    }

    public void setTripBean(TripBean tripBean) {
        this.tripBean = tripBean;
    }

    public void setOnCompassAngleChangeListener(CompassAngleListener listener) {
        this.angleListener = listener;
    }

    public void setOnMutiTargetChangeListener(CompassListener listener) {
        this.mutiTargetListener = listener;
    }

    /**
     * 单目标：我的位置或目标变了。
     */
    public void updateParams(CompassParams params) {
        this.params = params;
        report();
    }

    /**
     * 多目标：我的位置或候选地点变了。
     */
    public void updateTargets(CompassParams params) {
        this.targets = params;
        report();
    }

    /**
     * Repeated calls do nothing while registered. If either sensor is missing, both listeners get
     * onCompassInfoError and started stays false, so a later call tries again.
     */
    public void start() {
        if (started) {
            return;
        }
        Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer == null || magnetometer == null) {
            if (angleListener != null) {
                angleListener.onCompassInfoError();
            }
            if (mutiTargetListener != null) {
                mutiTargetListener.onCompassInfoError();
            }
            return;
        }
        // Both sensors deliver to this same object; onSensorChanged tells them apart by sensor
        // type.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        started = true;
    }

    /**
     * The has-flags are cleared even when not started, so the next readings seed the filters
     * directly instead of blending with stale values; azimuth and lastReported are kept.
     */
    public void stop() {
        if (started) {
            sensorManager.unregisterListener(this);
            started = false;
        }
        hasGravity = false;
        hasGeomagnetic = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each event updates only its own filter; a heading is computed only after both filters
        // have had at least one reading.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            lowPass(event.values, gravity, hasGravity);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            lowPass(event.values, geomagnetic, hasGeomagnetic);
            hasGeomagnetic = true;
        }
        if (!hasGravity || !hasGeomagnetic) {
            return;
        }
        float[] r = new float[9];
        // getRotationMatrix returns false when the readings can't give an orientation, such as in
        // free fall, and that event is then dropped.
        if (!SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(r, orientation);
        // getOrientation gives the azimuth in radians from -π to π; adding 360 and taking mod 360
        // maps it to 0..360, so -90° becomes 270°.
        azimuth = ((float) Math.toDegrees(orientation[0]) + 360f) % 360f;
        if (Float.isNaN(lastReported) || angleDiff(azimuth, lastReported) >= MIN_CHANGE) {
            lastReported = azimuth;
            report();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The first sample is copied as is (initialized false); later ones are blended by SMOOTHING,
     * e.g. output 20 and input 30 give 20 + 0.15 × 10 = 21.5.
     */
    private static void lowPass(float[] input, float[] output, boolean initialized) {
        for (int i = 0; i < 3; i++) {
            output[i] = initialized ? output[i] + SMOOTHING * (input[i] - output[i]) : input[i];
        }
    }

    /**
     * Shortest distance between two headings, from 0 to 180: for 359 and 1, |359 − 1| = 358 > 180,
     * so the result is 360 − 358 = 2.
     */
    private static float angleDiff(float a, float b) {
        float d = Math.abs(a - b) % 360f;
        return d > 180f ? 360f - d : d;
    }

    private void report() {
        // The dial turns opposite to the phone, so azimuth 90 gives -90; with no heading yet the
        // dial value is 0 and is not sent.
        float dial = Float.isNaN(azimuth) ? 0f : -azimuth;
        if (angleListener != null) {
            if (!Float.isNaN(azimuth)) {
                angleListener.onMyAngleChange(dial);
            }
            if (params != null && params.myLocation != null && params.targetLocation != null) {
                float[] result = measure(params.myLocation, params.targetLocation);
                angleListener.onTargeAngleChange((int) result[0], result[1]);
            }
        }
        if (mutiTargetListener != null) {
            if (!Float.isNaN(azimuth)) {
                mutiTargetListener.onMyAngleChange(dial);
            }
            if (targets != null && targets.myLocation != null && targets.targetBeans != null) {
                List<Integer> distances = new ArrayList<>();
                List<Float> degrees = new ArrayList<>();
                // Distances and degrees are appended in targetBeans order, so index i of each list
                // belongs to targetBeans index i; an empty list gives empty lists.
                for (LocationTaskBean bean : targets.targetBeans) {
                    float[] result = measure(targets.myLocation, positionOf(bean));
                    // The int cast truncates to whole metres, e.g. 12.9 m becomes 12.
                    distances.add((int) result[0]);
                    degrees.add(result[1]);
                }
                mutiTargetListener.onTargeAngleChange(distances, degrees, targets.targetBeans);
            }
        }
    }

    /**
     * 地点的位置：设了虚拟坐标时用虚拟坐标。
     */
    private static LatLng positionOf(LocationTaskBean bean) {
        // Virtual coordinates win only when both are nonzero; if either is 0, the bean's real
        // latitude and longitude fields are used.
        if (bean.getVLatitude() != 0 && bean.getVLongitude() != 0) {
            return new LatLng(bean.getVLatitude(), bean.getVLongitude());
        }
        return new LatLng(bean.laititude, bean.longtitude);
    }

    /**
     * {距离（米）, 从正北顺时针的方位角}
     */
    private static float[] measure(LatLng from, LatLng to) {
        float[] result = new float[2];
        // distanceBetween writes the distance in metres to [0] and the initial bearing in degrees,
        // from -180 to 180, to [1]; the next step maps the bearing to 0..360, so -45 becomes 315.
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
        if (result.length > 1) {
            result[1] = (result[1] + 360f) % 360f;
        }
        return result;
    }
}
