/*
 * Base for the bottom-sheet pickers. createWheelView copies the protected settings into each new
 * wheel. show builds a header, a divider and the subclass's centre view into a full-width dialog
 * at the bottom of the screen. Setters therefore reach the wheels only when called before show.
 * The exception is setTitleText, which also updates a title already on screen.
 */
package cn.com.elnetor.app.itasktour.view.pickers.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.view.pickers.common.LineConfig;
import cn.com.elnetor.app.itasktour.view.pickers.widget.WheelView;

/**
 * 底部弹出的滚轮选择器：顶部“取消 / 标题 / 确定”，下面是子类给出的一个或几个滚轮。
 * 点“确定”时调用 onSubmit 后关闭。
 */
public abstract class WheelPicker {

    protected final Activity activity;
    /**
     * Defaults copied into each wheel created afterwards: looping on, wheel mode off, 16 text
     * size.
     */
    protected boolean canLoop = true;
    protected boolean wheelModeEnable = false;
    protected boolean weightEnable = false;
    protected float weightWidth = 0;
    protected int textSize = 16;
    protected int selectedTextColor = 0xFF0288CE;
    protected int unSelectedTextColor = 0xFFBBBBBB;
    /**
     * The same LineConfig instance is passed to every wheel created.
     */
    protected final LineConfig lineConfig = new LineConfig();
    private int topPadding = 10;
    private CharSequence titleText = "";
    /**
     * Null until show builds the header. After that, setTitleText updates it directly.
     */
    private TextView titleView;
    private Dialog dialog;

    public WheelPicker(Activity activity) {
        this.activity = activity;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setWheelModeEnable(boolean wheelModeEnable) {
        this.wheelModeEnable = wheelModeEnable;
    }

    /**
     * 滚轮是否按权重平分宽度
     */
    public void setWeightEnable(boolean weightEnable) {
        this.weightEnable = weightEnable;
    }

    /**
     * 单个滚轮的宽度权重
     */
    public void setWeightWidth(float weightWidth) {
        this.weightWidth = weightWidth;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
    }

    public void setUnSelectedTextColor(int color) {
        this.unSelectedTextColor = color;
    }

    public void setLineVisible(boolean visible) {
        lineConfig.setVisible(visible);
    }

    public void setShadowVisible(boolean visible) {
        lineConfig.setShadowVisible(visible);
    }

    /**
     * @param topPadding 滚轮区上边距，单位 dp
     */
    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void setTitleText(CharSequence text) {
        this.titleText = text;
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * 按选择器的设置建一个滚轮
     */
    protected WheelView createWheelView() {
        WheelView wheelView = new WheelView(activity);
        wheelView.setCanLoop(canLoop);
        wheelView.setWheelMode(wheelModeEnable);
        wheelView.setTextSize(textSize);
        wheelView.setSelectedTextColor(selectedTextColor);
        wheelView.setUnSelectedTextColor(unSelectedTextColor);
        wheelView.setLineConfig(lineConfig);
        return wheelView;
    }

    /**
     * 滚轮在横排中的布局参数：按权重时平分，否则按内容宽度
     */
    protected LinearLayout.LayoutParams wheelParams(float weight) {
        // Weighted when weightEnable is on or a positive weight is given. Weight 0 with
        // weightEnable becomes 1, so columns share the width equally, and weight 2 gives a double
        // share.
        if (weightEnable || weight > 0) {
            return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight > 0 ? weight : 1);
        }
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected abstract View makeCenterView();

    protected abstract void onSubmit();

    public void show() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        // 12dp padding around the cancel and confirm labels enlarges their touch area.
        int pad = dp(12);
        TextView cancel = headerText("取消", 0xFF999999);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(v -> dismiss());
        titleView = headerText(titleText, 0xFF333333);
        titleView.setGravity(Gravity.CENTER);
        TextView submit = headerText("确定", selectedTextColor);
        submit.setPadding(pad, pad, pad, pad);
        // The dialog is dismissed before onSubmit runs, so listeners are called with the picker
        // already closing.
        submit.setOnClickListener(v -> {
            dismiss();
            onSubmit();
        });
        header.addView(cancel);
        // The title takes the width left between the two buttons.
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(submit);
        root.addView(header);

        View divider = new View(activity);
        divider.setBackgroundColor(0xFFDDDDDD);
        // The divider is 1 pixel high, not 1dp.
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        // Every show builds a new centre view and new wheels from the current settings.
        View center = makeCenterView();
        // The top padding is in dp; the bottom is fixed at 10dp.
        center.setPadding(0, dp(topPadding), 0, dp(10));
        root.addView(center, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Each show creates a new Dialog, and dismiss closes only the latest one.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the white root visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private TextView headerText(CharSequence text, int color) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return tv;
    }

    protected int dp(float value) {
        // Converts dp to pixels with the display density and truncates, e.g. 12dp at density 1.5
        // is 18px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
