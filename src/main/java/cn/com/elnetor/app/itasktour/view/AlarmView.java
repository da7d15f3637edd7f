/*
 * Custom RelativeLayout that inflates a frame of four edge panels (top, bottom, left, right) and
 * switches their backgrounds between red and green gradient drawables. Each constructor stores the
 * context and inflates the layout, and the frame starts red.
 */
package cn.com.elnetor.app.itasktour.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.com.elnetor.app.itasktour.R;

public class AlarmView extends RelativeLayout {

    protected Context mContext;
    /**
     * These are selector codes for changeViewColor, not colour values.
     */
    public static final int ALARM_START_COLOR = 1;
    public static final int ALARM_END_COLOR = 2;

    public AlarmView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public AlarmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * The four-argument RelativeLayout constructor used here exists only from API level 21, and
     * this lint suppression hides the warning for older levels.
     */
    @SuppressLint("NewApi")
    public AlarmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        mContext = context;
        initView();
    }

    @SuppressLint("NewApi")
    public AlarmView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initView();
    }

    private void initView() {
        // The layout is attached to this view, so findViewById in changeViewColor finds its
        // panels.
        LayoutInflater.from(mContext).inflate(R.layout.layout_alarm_view, this);
        changeViewColor(ALARM_START_COLOR);
    }

    /**
     * Only ALARM_START_COLOR gives red. Any other value gives green, for example ALARM_END_COLOR
     * or 0. The panels are looked up on every call and must be RelativeLayouts with these ids.
     */
    public void changeViewColor(int color) {
        RelativeLayout top = (RelativeLayout) findViewById(R.id.top);
        RelativeLayout bottom = (RelativeLayout) findViewById(R.id.bottom);
        RelativeLayout left = (RelativeLayout) findViewById(R.id.left);
        RelativeLayout right = (RelativeLayout) findViewById(R.id.right);
        if (color == ALARM_START_COLOR){
            top.setBackgroundResource(R.drawable.shade_bg_red_up_to_down);
            bottom.setBackgroundResource(R.drawable.shade_bg_red_down_to_up);
            left.setBackgroundResource(R.drawable.shade_bg_red_left_to_right);
            right.setBackgroundResource(R.drawable.shade_bg_red_right_to_left);
        }else {
            top.setBackgroundResource(R.drawable.shade_bg_green_up_to_down);
            bottom.setBackgroundResource(R.drawable.shade_bg_green_down_to_up);
            left.setBackgroundResource(R.drawable.shade_bg_green_left_to_right);
            right.setBackgroundResource(R.drawable.shade_bg_green_right_to_left);
        }
    }
}
