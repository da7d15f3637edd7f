/*
 * Reuses IBeaconTraceWaveView unchanged, except that the constructor sets its centre colour to
 * transparent.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * 从中心向外扩散的水波纹（首页加入行程处的封面图周围）；与信标水波纹相同，只是中心不画实心圆。
 */
public class WaveView extends IBeaconTraceWaveView {

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With a transparent centre colour, only what the parent draws outside the centre stays
        // visible.
        setCenterColor(Color.TRANSPARENT);
    }
}
