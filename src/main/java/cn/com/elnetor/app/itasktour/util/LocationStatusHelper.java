/*
 * Turns an AMap location fix into status text. The tips view shows a failure message, a
 * weak-signal message, or is hidden; the test view shows accuracy, satellite count and location
 * type. Either view may be null and is then skipped.
 */
package cn.com.elnetor.app.itasktour.util;

import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;

import java.util.Locale;

/**
 * 地图页的定位状态：信号差或定位失败时显示提示；测试用的那一行显示精度、卫星数和定位方式。
 */
public class LocationStatusHelper {

    /** 精度差于该值（米）视为信号弱 */
    private static final float WEAK_ACCURACY = 50f;

    private static final LocationStatusHelper INSTANCE = new LocationStatusHelper();

    public static LocationStatusHelper getInstance() {
        return INSTANCE;
    }

    public void updateStatus(AMapLocation location, TextView tipsView, TextView testView) {
        if (tipsView != null) {
            // A null fix, a non-zero error code, or a latitude or longitude of exactly zero all
            // count as failure.
            if (location == null || location.getErrorCode() != 0
                    || location.getLatitude() == 0 || location.getLongitude() == 0) {
                tipsView.setText("定位失败，请检查定位权限和定位服务");
                tipsView.setVisibility(View.VISIBLE);
            } else if (location.getAccuracy() > WEAK_ACCURACY) {
                tipsView.setText("GPS信号弱，请移动到开阔处");
                tipsView.setVisibility(View.VISIBLE);
            } else {
                tipsView.setVisibility(View.GONE);
            }
        }
        // The test line is filled even for a failed fix as long as the location object exists;
        // accuracy is rounded to whole meters.
        if (testView != null && location != null) {
            testView.setText(String.format(Locale.ROOT, "精度 %.0fm  卫星 %d  方式 %d",
                    location.getAccuracy(), location.getSatellites(), location.getLocationType()));
        }
    }
}
