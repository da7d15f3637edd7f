/*
 * Builds dialogs in two ways. Static methods make `ProgressDialog`s, each overload adding
 * cancelability and then a message on top of the simpler one. Instance methods build and show
 * XPopup loading popups from chosen layouts, sized from the screen width and fixed dp values. None
 * of these popups closes on back press or an outside touch, so the caller must dismiss the
 * returned view.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.view.CircleProgressView;
import cn.com.elnetor.app.itasktour.view.MarqueeTextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import com.lxj.xpopup.XPopup;

public class DialogHelper {

    /**
     * Created lazily by `getInstance`. The class holds no other state.
     */
    private static DialogHelper mInstance = null;

    private DialogHelper() {

    }

    /**
     * The lock is taken only while the instance is still null, and the second check stops two
     * threads from each creating one.
     */
    public static DialogHelper getInstance() {
        if (mInstance == null) {
            synchronized (DialogHelper.class) {
                if (mInstance == null) {
                    mInstance = new DialogHelper();
                }
            }
        }
        return mInstance;
    }


    public static ProgressDialog getProgressDialog(Context context) {
        return new ProgressDialog(context);
    }

    public static ProgressDialog getProgressDialog(Context context, boolean cancelable) {
        ProgressDialog dialog = getProgressDialog(context);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static ProgressDialog getProgressDialog(Context context, String message, boolean cancelable) {
        ProgressDialog dialog = getProgressDialog(context, cancelable);
        dialog.setMessage(message);
        return dialog;
    }


    /**
     * Example: if ScreenUtils.getScreenWidth() returns 1080, max is (int)(1080 × 0.24) = 259.
     */
    public LoadingPopupView getLoadingDialog(Context context) {
        int max = (int) (ScreenUtils.getScreenWidth() * 0.24);
        // 102.72 dp is about 308 px at density 3. It is passed as the max width and height, while
        // `max` is the requested size.
        final int height = XPopupUtils.dp2px(context, 102.72F);
        LoadingPopupView loadingPopupView = (LoadingPopupView) new XPopup.Builder(context)
                .popupWidth(max)
                .maxWidth(height)
                .popupHeight(max)
                .maxHeight(height)
                .shadowBgColor(Color.parseColor("#40000000"))
                .hasShadowBg(Boolean.FALSE)
                .dismissOnBackPressed(Boolean.FALSE)
                .dismissOnTouchOutside(Boolean.FALSE)
                .isLightStatusBar(true)
                .isViewMode(false)
                .asLoading(null, R.layout.xpopup_loading_dialog)
                .show();

        return loadingPopupView;
    }


    public BasePopupView getLoadingWithTextDialog(Context context) {
        // Example: screen width 1080 gives max 864, and `s1` is (int)(864 × 224 / 300.0) = 645. At
        // density 3, `height` is about 1027, so `h1` is about 766.
        int max = (int) (ScreenUtils.getScreenWidth() * 0.8);
        final int height = XPopupUtils.dp2px(context, 342.4F);

        final int s1 = (int) (max * (224 / 300.0));
        final int h1 = (int) (height * (224 / 300.0));
        BasePopupView basePopupView = new XPopup.Builder(context)
                .popupWidth(max)
                .maxWidth(height)
                .popupHeight(s1)
                .maxHeight(h1)
                .shadowBgColor(Color.parseColor("#40000000"))
                .dismissOnBackPressed(Boolean.FALSE)
                .dismissOnTouchOutside(Boolean.FALSE)
                .isLightStatusBar(true)
                .isViewMode(false)
                .asLoading(null, R.layout.xpopup_loading_with_text_layout)
                .show();

        basePopupView.show();

        // The children are resized after the popup is shown, from its root view. With the example
        // numbers, min(s1, h1) = 645 gives topMargin (int)(645 × 0.1116) = 71 and a size of 645 ×
        // 70 / 224 = 201.
        CircleProgressView circle_progress = (CircleProgressView) basePopupView.getRootView().findViewById(R.id.circleProgress);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) circle_progress.getLayoutParams();
        params.topMargin = (int) (Math.min(s1, h1) * 0.1116);
        params.width = Math.min(s1, h1) * 70 / 224;
        params.height = Math.min(s1, h1) * 70 / 224;
        circle_progress.setLayoutParams(params);

        MarqueeTextView tv_content = (MarqueeTextView) basePopupView.getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
        // With min(max, height) = 864, each side margin is 864 × 30 / 300 = 86.
        params2.leftMargin = Math.min(max, height) * 30/300;
        params2.rightMargin = Math.min(max, height) * 30/300;
        tv_content.setLayoutParams(params2);

        // With the example numbers, the side margins are 864 × 68 / 300 = 195, the width 475, the
        // top margin 645 × 20 / 224 = 57 and the height 645 × 42 / 224 = 120.
        TextView tv_cancel = (TextView) basePopupView.getPopupContentView().findViewById(R.id.tv_cancel_1);
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) tv_cancel.getLayoutParams();
        params3.leftMargin = Math.min(max, height) * 68/300;
        params3.rightMargin = Math.min(max, height) * 68/300;
        params3.topMargin = Math.min(s1, h1) * 20 / 224;
        params3.width = Math.min(max, height) * 165/300;
        params3.height = Math.min(s1, h1) * 42 / 224;

        tv_cancel.setLayoutParams(params3);
        return basePopupView;
    }


    /**
     * Same sizing and behaviour as `getLoadingDialog`, but it uses the
     * `xpopup_skip_loading_dialog` layout and leaves the shadow background setting at its default.
     */
    public LoadingPopupView getSkinLoadingDialog(Context context) {
        int max = (int) (ScreenUtils.getScreenWidth() * 0.24);
        final int height = XPopupUtils.dp2px(context, 102.72F);
        LoadingPopupView loadingPopupView = (LoadingPopupView) new XPopup.Builder(context)
                .popupWidth(max)
                .maxWidth(height)
                .popupHeight(max)
                .maxHeight(height)
                .shadowBgColor(Color.parseColor("#40000000"))
                .dismissOnBackPressed(Boolean.FALSE)
                .dismissOnTouchOutside(Boolean.FALSE)
                .isLightStatusBar(true)
                .isViewMode(false)
                .asLoading(null, R.layout.xpopup_skip_loading_dialog)
                .show();

        return loadingPopupView;
    }


    /**
     * Same as `getSkinLoadingDialog` except for the `xpopup_trace_loading_dialog` layout. The
     * popup is already showing when it is returned.
     */
    public LoadingPopupView getTraceLoadingDialog(Context context) {
        int max = (int) (ScreenUtils.getScreenWidth() * 0.24);
        final int height = XPopupUtils.dp2px(context, 102.72F);
        LoadingPopupView loadingPopupView = (LoadingPopupView) new XPopup.Builder(context)
                .popupWidth(max)
                .maxWidth(height)
                .popupHeight(max)
                .maxHeight(height)
                .shadowBgColor(Color.parseColor("#40000000"))
                .dismissOnBackPressed(Boolean.FALSE)
                .dismissOnTouchOutside(Boolean.FALSE)
                .isLightStatusBar(true)
                .isViewMode(false)
                .asLoading(null, R.layout.xpopup_trace_loading_dialog)
                .show();

        return loadingPopupView;
    }


}
