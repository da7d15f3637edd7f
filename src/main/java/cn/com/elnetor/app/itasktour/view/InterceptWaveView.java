/*
 * A WaveView set to stroke style at construction, with startAnim as a second name for the
 * inherited start method.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 拦截页的雷达波纹：描边圆圈从中心不断向外扩散。
 */
public class InterceptWaveView extends WaveView {

    public InterceptWaveView(Context context) {
        this(context, null);
    }

    public InterceptWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors route here, so the stroke style is set however the view is created.
     */
    public InterceptWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setStyle(Paint.Style.STROKE);
    }

    public void startAnim() {
        start();
    }
}
