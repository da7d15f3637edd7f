/*
 * A button that, unless given its own background, gets rounded colour shapes for enabled, pressed
 * and disabled states with white text.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 按状态变色的圆角按钮：可用时绿色，按下时深绿，不可用时灰色。
 */
public class StateButton extends AppCompatButton {

    private static final int NORMAL = Color.parseColor("#37722D");
    private static final int PRESSED = Color.parseColor("#2A5822");
    private static final int DISABLED = Color.parseColor("#BDBDBD");

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default is applied when there is no background, no attributes, or no android
        // background attribute; a background set in XML keeps its own text colour too.
        if (getBackground() == null || attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
            // 6 dp corner radius in pixels, 18 at density 3.
            float radius = 6 * getResources().getDisplayMetrics().density;
            StateListDrawable bg = new StateListDrawable();
            // A StateListDrawable uses the first matching entry, so disabled comes first to win
            // over pressed, and the empty set last catches every other state.
            bg.addState(new int[]{-android.R.attr.state_enabled}, shape(DISABLED, radius));
            bg.addState(new int[]{android.R.attr.state_pressed}, shape(PRESSED, radius));
            bg.addState(new int[]{}, shape(NORMAL, radius));
            setBackground(bg);
            setTextColor(Color.WHITE);
        }
    }

    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }
}
