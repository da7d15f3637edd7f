/*
 * isEnabled gates the reporting; each locate callback carries the system location switch state and
 * the length of the current run of consecutive results.
 */
package locationreport;

import android.content.Context;

/**
 * 后台持续定位的运行记录：服务启动、每次定位成功或失败，连同定位开关状态和连续成功/失败次数。
 */
public interface LocationReportDelegate {

    boolean isEnabled(Context context);

    void onServiceStarted(Context context);

    void onLocateSuccess(Context context, boolean locationServiceOn, int successStreak);

    void onLocateFail(Context context, int errorCode, boolean locationServiceOn, int failureStreak);
}
