/*
 * Cleans a GPS track of LatLng points in three stages driven by smooth: removeOutliers drops
 * points lying 10 m or more off the line from the last kept point to the next raw point,
 * smoothData runs a Kalman-style filter that pulls each point toward the previous smoothed one,
 * and filterFar drops points within 0.3 m of that line. The filter keeps its gains and noise
 * errors in instance fields, which smoothData resets at the start of each track and initParam
 * updates after every step, so each smoothed point depends on all the points before it.
 * sampleCount, set through setPasses, decides how many filter steps each point gets.
 */
package cn.com.elnetor.app.itasktour.util;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/*轨迹平滑纠偏处理*/
public class PathSmoother {
    /**
     * Filter steps per point; pathoptimizeSmooth clamps it to 1..5 when used.
     */
    private int sampleCount = 3;
    /**
     * ZIP_NEAR is the distance in metres at or below which filterFar drops a point, and MATCH_NEAR
     * the distance at or above which filterNear drops one.
     */
    private float ZIP_NEAR = 0.3f;
    private float MATCH_NEAR = 10;
    /**
     * Both are added to the computed error and gain in initParam; at 0 they leave the filter
     * unchanged.
     */
    private double errorRatio = 0.000;
    private double baseError = 0.000;
    private double originLongitude, targetLongitude;
    private double originLatitude, targetLatitude;
    private double longitude, latitude;
    private double longitudeError;
    private double latitudeError;
    private double longitudeKalmanGain, latitudeKalmanGain;

    /**
     * Only resetNoiseEstimate writes the two estimates, while initParam rewrites the noise errors
     * after every step.
     */
    private double longitudeNoiseEstimate;
    private double latitudeNoiseEstimate;
    private double longitudeNoiseError;
    private double latitudeNoiseError;

    //求点到线段的距离
    private static double distanceToSegment(final LatLng P, final LatLng A, final LatLng B) {
        final double x = P.longitude, x1 = A.longitude, x2 = B.longitude;
        final double y = P.latitude, y1 = A.latitude, y2 = B.latitude;
        double cx = x1, cy = y1;
        // r projects P onto line AB in raw degree units: below 0 the nearest point is A, above 1
        // it is B, otherwise A + r(B - A).
        final double r_numerator = (x - x1) * (x2 - x1) + (y - y1) * (y2 - y1);
        final double r_denominator = (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
        final double r = r_numerator / r_denominator;
        // When A equals B the denominator is 0 and r is NaN, so !(r < 0) is true and only the
        // second test keeps the nearest point at A.
        if (!(r < 0) && (x1 != x2 || y1 != y2)) {
            cx = r > 1 ? x2 : (x1 + r * (x2 - x1));
            cy = r > 1 ? y2 : (y1 + r * (y2 - y1));
        }
        // LatLng takes latitude first, hence (cy, cx); AMap measures the distance in metres.
        return AMapUtils.calculateLineDistance(P, new LatLng(cy, cx));
    }


    private static LatLng getLastTarget(List<LatLng> points) {
        if (points == null || points.size() == 0) {
            return null;
        }
        return points.get(points.size() - 1);
    }

    //计算一次滤波结果，并更新噪声误差
    private void initParam() {
        // Per axis: error = sqrt(estimate² + noiseError²) + baseError, gain = sqrt(error² /
        // (error² + estimate²)) + errorRatio, and the value moves that fraction from origin to
        // target; e.g. gain 0.75, origin 120.000, target 120.004 gives 120.003, and with
        // errorRatio 0 the result stays between the two points.
        longitudeError = Math.sqrt(longitudeNoiseEstimate * longitudeNoiseEstimate + longitudeNoiseError * longitudeNoiseError) + baseError;
        longitudeKalmanGain = Math.sqrt((longitudeError * longitudeError) / (longitudeError * longitudeError + longitudeNoiseEstimate * longitudeNoiseEstimate)) + errorRatio;
        longitude = longitudeKalmanGain * (targetLongitude - originLongitude) + originLongitude;
        // The updated noise error feeds the next call, so consecutive calls form one filter run
        // rather than independent ones.
        longitudeNoiseError = Math.sqrt((1 - longitudeKalmanGain) * longitudeError * longitudeError);
        latitudeError = Math.sqrt(latitudeNoiseEstimate * latitudeNoiseEstimate + latitudeNoiseError * latitudeNoiseError) + baseError;
        latitudeKalmanGain = Math.sqrt((latitudeError * latitudeError) / (latitudeError * latitudeError + latitudeNoiseEstimate * latitudeNoiseEstimate)) + errorRatio;
        latitude = latitudeKalmanGain * (targetLatitude - originLatitude) + originLatitude;
        latitudeNoiseError = Math.sqrt((1 - latitudeKalmanGain) * latitudeError * latitudeError);
    }


    //对两个坐标原始点进行平滑
    private LatLng smoothPoints(double origin_longitude, double target_longitude, double origin_latitude, double target_latitude) {
        this.originLongitude = origin_longitude;
        this.targetLongitude = target_longitude;
        this.originLatitude = origin_latitude;
        this.targetLatitude = target_latitude;
        initParam();
        // Reads the latitude and longitude fields that initParam has just written, so the two
        // steps must run in this order.
        return new LatLng(latitude, longitude);
    }

    // 重设下容错率
    private void resetNoiseEstimate() {
        longitudeNoiseEstimate = 0.001;
        latitudeNoiseEstimate = 0.001;
        longitudeNoiseError = 0.0005698402909980532;
        latitudeNoiseError = 0.0005698402909980532;
    }


    //对轨迹点逐个进行平滑
    private List<LatLng> smoothData(List<LatLng> pathpoints, int sampleCount) {
        List<LatLng> finalPathPoints = new ArrayList<LatLng>();
        // Returns a new empty list, not the input, for null or for up to two points, so such
        // tracks vanish from smooth's result.
        if (pathpoints == null || pathpoints.size() <= 2) {
            return finalPathPoints;
        }
        resetNoiseEstimate();
        LatLng origin;
        LatLng target;
        origin = pathpoints.get(0);
        // The first point passes unchanged; each smoothed point then becomes the origin for the
        // next, so for a list without null entries the output has the input's size.
        finalPathPoints.add(origin);
        for (int i = 1; i < pathpoints.size(); i++) {
            target = pathpoints.get(i);
            LatLng smoothTarget = pathoptimizeSmooth(origin, target, sampleCount);
            if (smoothTarget != null) {
                finalPathPoints.add(smoothTarget);
                origin = smoothTarget;
            }
        }
        return finalPathPoints;
    }


    //对两个点进行多次平滑
    private LatLng pathoptimizeSmooth(LatLng startPathPoint, LatLng endPathPoint, int sampleCount) {
        LatLng pathoptimizeTarget = null;
        // The estimates start at 0 on a new instance, so this guard gives them usable values even
        // when smoothData has not reset them.
        if (longitudeNoiseEstimate == 0 || latitudeNoiseEstimate == 0) {
            resetNoiseEstimate();
        }
        if (startPathPoint == null || endPathPoint == null) {
            return pathoptimizeTarget;
        }

        // Values below 1 give one step and values above 5 give five; e.g. setPasses(8) still runs
        // 5.
        int count = 1;
        if (sampleCount >= 1) {
            if (sampleCount > 5) {
                count = 5;
            } else {
                count = sampleCount;
            }
        }
        for (int i = 0; i < count; i++) {
            pathoptimizeTarget = smoothPoints(
                    startPathPoint.longitude, endPathPoint.longitude,
                    startPathPoint.latitude, endPathPoint.latitude
            );
            // Each step filters from the same start toward the previous step's result, so more
            // steps draw the point closer to start.
            endPathPoint = pathoptimizeTarget;
        }
        return pathoptimizeTarget;
    }

    //第一步、先过滤掉偏离过远的点
    private List<LatLng> filterNear(List<LatLng> pathpoints, final float DIST) {
        if (pathpoints == null) {
            return null;
        }
        // Up to two points come back as the same list, unfiltered.
        if (pathpoints.size() <= 2) {
            return pathpoints;
        }
        List<LatLng> finalPathpoints;
        finalPathpoints = new ArrayList<LatLng>();
        for (int i = 0; i < pathpoints.size(); i++) {
            // start is the last kept point, so a removal changes the segment used for the points
            // that follow; the first point (no start) and the last (no next point) are always
            // kept.
            LatLng start = getLastTarget(finalPathpoints);
            LatLng target = pathpoints.get(i);
            boolean flag = true;
            if (start != null && i != pathpoints.size() - 1) {
                LatLng end = pathpoints.get(i + 1);
                if (distanceToSegment(target, start, end) >= DIST) {
                    flag = false;
                }
            }
            if (flag) {
                finalPathpoints.add(target);
            }
        }
        return finalPathpoints;
    }


    //第三步、再过滤掉距离过近的点
    private List<LatLng> filterFar(List<LatLng> pathpoints, final float DIST) {
        if (pathpoints == null) {
            return null;
        }
        if (pathpoints.size() <= 2) {
            return pathpoints;
        }
        List<LatLng> finalPathpoints;
        finalPathpoints = new ArrayList<LatLng>();
        for (int i = 0; i < pathpoints.size(); i++) {
            LatLng start = getLastTarget(finalPathpoints);
            LatLng target = pathpoints.get(i);
            boolean flag = true;
            if (start != null && i != pathpoints.size() - 1) {
                LatLng end = pathpoints.get(i + 1);
                // Uses <= where filterNear uses >=, so here points lying almost on the line are
                // removed, thinning straight runs.
                if (distanceToSegment(target, start, end) <= DIST) {
                    flag = false;
                }
            }
            if (flag) {
                finalPathpoints.add(target);
            }
        }
        return finalPathpoints;
    }

    public List<LatLng> smooth(List<LatLng> pathpoints) {
        // For null input, or when at most two points survive removeOutliers, smooth returns an
        // empty list.
        List<LatLng> step1Points = removeOutliers(pathpoints);
        List<LatLng> step2InterpolationPoints = smoothData(step1Points, sampleCount);
        return filterFar(step2InterpolationPoints, ZIP_NEAR);
    }


    public List<LatLng> removeOutliers(List<LatLng> pathpoints) {
        return filterNear(pathpoints, MATCH_NEAR);
    }

    //设置平滑次数
    public void setPasses(int sampleCount) {
        // No range check here; the 1..5 clamp happens in pathoptimizeSmooth.
        this.sampleCount = sampleCount;
    }


}
