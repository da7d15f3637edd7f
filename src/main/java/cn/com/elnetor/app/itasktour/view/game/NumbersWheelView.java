/*
 * Lays out a horizontal row of 2 to 5 looping wheel columns, each scrolling through the
 * R.array.numbers strings, with thin separator views between and around them. Call setColumnNumber
 * first to fix the column count and widths. show then builds the row, or, when the count already
 * matches, just resets every wheel to its first item. On any pick, the listener receives the
 * current indices of all wheels joined from left to right.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.view.pickers.adapter.ArrayWheelAdapter;
import cn.com.elnetor.app.itasktour.view.pickers.common.LineConfig;
import cn.com.elnetor.app.itasktour.view.pickers.listeners.OnItemPickListener;
import cn.com.elnetor.app.itasktour.view.pickers.widget.WheelView;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NumbersWheelView extends LinearLayout {
    /**
     * Column count used if show runs before setColumnNumber.
     */
    private int columnNumber = 3;
    private List<WheelView> wheelViews;
    public OnNumberChangeListener mListener;
    private int columnWidth;
    private static final int MAX_COLUMN_NUM = 5;
    private static final int MIN_COLUMN_NUM = 2;
    int widthMeasureSpec;
    int heightMeasureSpec;
    /**
     * Width passed to each WheelView's constructor; only the screen-based branch of
     * setColumnNumber sets it, so with componentWidth -1 it keeps its earlier value, 0 on a new
     * view.
     */
    private int wheelViewWidth;

    public NumbersWheelView(Context context) {
        super(context);
        init();
    }

    public NumbersWheelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumbersWheelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NumbersWheelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        wheelViews = new ArrayList<>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Clamps column into 2..5, so 1 becomes 2 and 7 becomes 5. componentWidth only acts as a flag:
     * -1 gives a fixed 58dp column, and any other value derives the width from the screen.
     */
    public void setColumnNumber(int componentWidth, int column){
        if(column < MIN_COLUMN_NUM){
            column = MIN_COLUMN_NUM;
        }else if(column > MAX_COLUMN_NUM){
            column = MAX_COLUMN_NUM;
        }
        columnNumber = column;
        if(componentWidth == -1){
            columnWidth = DensityUtil.dp2px(getContext(), 58);
        }else{
            // Example: a 1080-pixel screen at density 3 gives 976, below dp2px(428) = 1284, so it
            // stays and the columns are 976/5 - 5 = 190 pixels.
            int dialogOriWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
            int PopupWidth = dialogOriWidth;
            // Widths from XPopupUtils.dp2px(428) to XPopupUtils.dp2px(713) snap to XPopupUtils.dp2px(428). Wider ones become 60% of
            // XPopupUtils.dp2px(713). Narrower ones stay as they are.
            if (dialogOriWidth >= XPopupUtils.dp2px(getContext(), 428) && dialogOriWidth <= XPopupUtils.dp2px(getContext(), 713)) {
                PopupWidth = XPopupUtils.dp2px(getContext(), 428);
            } else if(dialogOriWidth > XPopupUtils.dp2px(getContext(), 713)){
                PopupWidth = (int) (XPopupUtils.dp2px(getContext(), 713) * 0.6);
            }
            // Always divides by MAX_COLUMN_NUM, so the width does not depend on the column count.
            // Example: a 1600-pixel screen at density 2 gives 1446, above dp2px(713) = 1426, so
            // PopupWidth is 855 and the columns are 166.
            columnWidth = (int) (PopupWidth / MAX_COLUMN_NUM - 5);
            wheelViewWidth = columnWidth;
        }

    }

    public void setOnNumberChangeListener(OnNumberChangeListener listener){
        this.mListener = listener;
    }

    /**
     * If the wheel count already equals columnNumber, the wheels only reset to index 0; colours,
     * fonts and separators from earlier calls stay as they were. Otherwise the whole row is
     * rebuilt.
     */
    public void show(boolean isGradientLine, long colorId, String colorString, String fontFamily){
        setVisibility(VISIBLE);
        if(wheelViews.size() == columnNumber){
            for (int i = 0; i < wheelViews.size(); i++) {
                wheelViews.get(i).setCurrentItem(0);
            }
            return;
        }else {
            removeAllViews();
            wheelViews.clear();
        }

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.width = columnWidth;

        LineConfig config = new LineConfig();
        config.setVisible(true);
        config.setShadowVisible(true);
        config.setColor(this.getContext().getResources().getColor(R.color.white));

        List<String> items = Arrays.asList(this.getContext().getResources().getStringArray(R.array.numbers));

        // Separators are 1dp by 204dp and stay in place without a background when isGradientLine
        // is false, so spacing is the same either way; n columns get n+1 separators.
        View gradientLine = new View(getContext());
        LayoutParams paramsLine = new LayoutParams(DensityUtil.dp2px(getContext(), 1), DensityUtil.dp2px(getContext(), 204));
        gradientLine.setLayoutParams(paramsLine);
        if(isGradientLine) {
            gradientLine.setBackgroundResource(R.drawable.bg_gradient_wheelline);
        }
        addView(gradientLine);

        for (int i = 0; i < columnNumber; i++) {
            WheelView wheelView = new WheelView(getContext(), colorId, wheelViewWidth);
            wheelView.setCanLoop(true);
            wheelView.setTextSize(20f);
            // colorId -1 makes selected and unselected text white; any other value applies the
            // typeface from colorString and fontFamily instead.
            if (colorId == -1) {
                wheelView.setSelectedTextColor(Color.parseColor("#FFFFFFFF"));
                wheelView.setUnSelectedTextColor(Color.parseColor("#FFFFFFFF"));
            } else {
                wheelView.setTypeface(colorString, fontFamily);
            }
            wheelView.setLineConfig(config);
            wheelView.setDividerType(LineConfig.DividerType.SQUARE);
            wheelView.setAdapter(new ArrayWheelAdapter<>(items));
            wheelView.setCurrentItem(0);
            wheelView.setLayoutParams(params);
            wheelView.setOnItemPickListener(new OnItemPickListener() {
                @Override
                public void onItemPicked(int i, Object o) {
                    // Joins getCurrentItem() indices, not item strings, from every wheel; wheels
                    // at 1, 0 and 7 give "107".
                    StringBuilder answer = new StringBuilder();
                    for (int j = 0; j < wheelViews.size(); j++) {
                        answer.append(wheelViews.get(j).getCurrentItem());
                    }
                    if(mListener != null){
                        mListener.onNumberChange(answer.toString());
                    }
                }
            });
            View gradientLine2 = new View(getContext());
            gradientLine2.setLayoutParams(paramsLine);
            if(isGradientLine) {
                gradientLine2.setBackgroundResource(R.drawable.bg_gradient_wheelline);
            }
            addView(wheelView);
            addView(gradientLine2);
            wheelViews.add(wheelView);
        }
    }

    public interface OnNumberChangeListener {
        void onNumberChange(String number);
    }
}
