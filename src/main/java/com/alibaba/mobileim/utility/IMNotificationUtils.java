/*
 * Shows toasts on the main thread through one shared instance, and only for an Activity that is
 * not finishing or for an Application context. The resource-id overloads resolve the text and pass
 * it to the private string overload. That overload posts to a main-looper Handler and first offers
 * the text to showCustomToast from AspectCommonWidget, falling back to a plain Toast when it
 * returns false. The network-unavailable message is throttled to one toast per three seconds.
 */
package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.AspectCommonWidget;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.sdk.android.R;

public class IMNotificationUtils extends AspectCommonWidget {
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Wall-clock millis of the last aliwx_net_null toast shown, with 0 meaning none yet; shared
     * across all calls.
     */
    private static long lastShowTime = 0;
    private static IMNotificationUtils sInstance = new IMNotificationUtils();
    BaseAdvice mBaseAdvice = AdviceObjectInitUtil.initAdvice(PointCutEnum.COMMON_WIDGET_POINTCUT, this);

    public static IMNotificationUtils getInstance() {
        return sInstance;
    }

    public void showToast(String msg, Context context) {
        showToast(msg, context, Toast.LENGTH_SHORT);
    }

    public void showToast(Context ctx, String msg) {
        showToast(msg, ctx, Toast.LENGTH_SHORT);
    }

    /**
     * 显示资源id对应的提示
     * <p/>
     * 网络不可用的提示两次显示之间至少间隔3秒
     *
     * @param resid
     * @param ctx
     */
    private void showToast(final int resid, final Context ctx, final int duration) {

        // Other contexts, such as a finishing Activity or a Service, drop the toast without
        // notice.
        if (((ctx instanceof Activity) && !((Activity) ctx).isFinishing()) || (ctx instanceof Application)) {
            if (R.string.aliwx_net_null == resid) {
                // The timestamp moves only when the toast is shown. If one was shown at 10000 ms,
                // a repeat at 12000 is skipped (2000 ≤ 3000) and one at 13001 is shown.
                if (0 == lastShowTime || System.currentTimeMillis() - lastShowTime > 3000) {
                    lastShowTime = System.currentTimeMillis();
                } else {
                    return;
                }
            }

            final String strMsg = ctx.getResources().getString(resid);
            showToast(strMsg, ctx, duration);
        }
    }

    /**
     * 显示资源id对应的提示
     *
     * @param resid
     * @param ctx
     */
    public void showToast(final int resid, final Context ctx) {
        showToast(resid, ctx, Toast.LENGTH_SHORT);
    }

    private void showToast(String customToast, final Context ctx, int duration) {

        if (((ctx instanceof Activity) && !((Activity) ctx).isFinishing()) || (ctx instanceof Application)) {
            final String strMsg = customToast;
            final int tempDuration = duration;
            // Posting even from the main thread defers display until the current message finishes.
            // The context check is not repeated when the runnable runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!showCustomToast(ctx, strMsg, tempDuration)) {//如果存在自定义的Toast形式，则无需在此实例化这个Toast。
                        Toast toast = Toast.makeText(ctx, strMsg, tempDuration);
                        toast.show();
                    }
                }
            });

        }
    }

    /**
     * 显示提示语：info1失败，info2
     *
     * @param info1
     * @param ctx
     */
    public void showToast(Context ctx, String info1, String info2) {

        // Joins the parts as info1 + "失败" + "，" + info2. "A" and "B" give "A失败，B", only info2
        // gives "B" with no comma, and both empty give an empty toast.
        String info = "";

        if (!TextUtils.isEmpty(info1)) {
            info = info1 + "失败";
        }
        if (!TextUtils.isEmpty(info2)) {
            info = appendComma(info);
            info += info2;
        }

        showToast(info, ctx, Toast.LENGTH_SHORT);
    }

    private static String appendComma(String info) {
        if (!TextUtils.isEmpty(info)) {
            info += "，";
        }

        return info;
    }
}
