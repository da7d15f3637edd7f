/*
 * Shows one tip bubble, built in code, just above a checkbox; tapping it checks the box, and it
 * closes itself after three seconds. The bubble lives in a static field: show first dismisses any
 * previous one, and both the tap handler and the timer close through dismissPopup, which also
 * clears the field.
 */
package cn.com.elnetor.app.itasktour.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 登录、注册页未勾选协议时，在勾选框上方弹出提示气泡；点气泡即勾选。3 秒后自动消失。
 */
public class LoginPopupUtils {

    /**
     * The bubble currently shown, or null; shared by every call, so a new bubble always replaces
     * the old one.
     */
    private static PopupWindow popup;

    public static void show(Activity activity, final CheckBox checkBox, View rootLayout) {
        dismissPopup();
        if (activity == null || activity.isFinishing() || checkBox == null) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        TextView bubble = new TextView(activity);
        bubble.setText("请先阅读并同意用户协议和隐私政策");
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(12);
        bubble.setGravity(Gravity.CENTER);
        int pad = (int) (8 * density);
        bubble.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CC333333"));
        bg.setCornerRadius(4 * density);
        bubble.setBackground(bg);
        bubble.setOnClickListener(v -> {
            checkBox.setChecked(true);
            dismissPopup();
        });
        bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popup = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setOutsideTouchable(true);
        // Falls back to the root layout when the checkbox has no window; with neither attached,
        // nothing is shown.
        View anchor = checkBox.getWindowToken() != null ? checkBox : rootLayout;
        if (anchor == null || anchor.getWindowToken() == null) {
            popup = null;
            return;
        }
        // The negative y offset lifts the bubble from below the anchor to above it: anchor 48 px,
        // bubble 60 px and 4 dp at density 3 give -120, leaving a 12 px gap.
        popup.showAsDropDown(anchor, 0, -(anchor.getHeight() + bubble.getMeasuredHeight() + (int) (4 * density)));
        final PopupWindow shown = popup;
        anchor.postDelayed(() -> {
            // Only closes the bubble this call made, so an older timer does not close a newer
            // bubble.
            if (popup == shown) {
                dismissPopup();
            }
        }, 3000);
    }

    public static void dismissPopup() {
        if (popup != null) {
            if (popup.isShowing()) {
                try {
                    popup.dismiss();
                } catch (RuntimeException ignored) {
                }
            }
            popup = null;
        }
    }
}
