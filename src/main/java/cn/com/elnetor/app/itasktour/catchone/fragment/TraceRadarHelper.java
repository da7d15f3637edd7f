/*
 * Turns two latitude/longitude points into a bearing and a straight-line distance and hands both
 * to a single registered listener. The shared instance from getInstance holds that listener, which
 * the radar fragment sets while resumed and clears while paused. updateMyLocation reports
 * onTraceRadarInfoError when the own location is missing, stays silent when the destination is
 * missing, and otherwise calls onTargeAngleChange if a listener is set.
 */
package cn.com.elnetor.app.itasktour.catchone.fragment;

import cn.com.elnetor.app.itasktour.funbase.TripBean;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

public class TraceRadarHelper {
    private static TraceRadarHelper mInstance = null;
    private OnCompassAngleChangeListener mListener;
    private TripBean tripBean;

    public static TraceRadarHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TraceRadarHelper();
        }
        return mInstance;
    }

    /**
     * 返回 -180 ~ 180 之间的角度
     */
    private float getRotate(LatLng start, LatLng end) {
        if (start == null || end == null) {
            return 0;
        }
        double x1 = start.latitude;
        double y1 = start.longitude;
        double x2 = end.latitude;
        double y2 = end.longitude;
        // atan2 of the longitude change over the latitude change treats the points as a flat
        // plane, so 0 is due north and 90 is due east.
        double angle = Math.atan2(y2 - y1, x2 - x1);
        float rotation = (float) (angle / Math.PI * 180);
        return rotation;
    }

    public void setOnCompassAngleChangeListener(OnCompassAngleChangeListener listener) {
        mListener = listener;
    }

    public void setTripBean(TripBean trip) {
        tripBean = trip;
    }

    public void updateMyLocation(TraceRadarInfo traceRadarInfo) {
        if (traceRadarInfo.myLocation == null) {
            if (mListener != null) {
                mListener.onTraceRadarInfoError();
            }
            return;
        }
        if (traceRadarInfo.destinationLocation == null) {
            return;
        }
        // 将两点的经纬度转成角度 - 负角度：表示偏左
        double angle = getRotate(traceRadarInfo.myLocation, traceRadarInfo.destinationLocation);
        // Folds the -180 to 180 result into 0 to 360; for example, due west comes back as -90 and
        // becomes 270.
        if (angle < 0) {
            angle += 360;
        }

        // Straight-line distance in meters, truncated to whole meters.
        int distance = (int) AMapUtils.calculateLineDistance(traceRadarInfo.myLocation, traceRadarInfo.destinationLocation);
        if (mListener != null) {
            mListener.onTargeAngleChange(distance, (float) angle);
        }
    }

    public interface OnCompassAngleChangeListener {
        void onTargeAngleChange(int distance, float angle);

        void onTraceRadarInfoError();
    }
}
