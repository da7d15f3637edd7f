/*
 * A RelativeLayout whose children are clipped to the largest circle centred in it.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 圆形裁剪的 RelativeLayout（雷达盘）：内容只在内切圆里显示。
 */
public class RoundRelativeLayout extends RelativeLayout {

    private final Path clip = new Path();

    public RoundRelativeLayout(Context context) {
        super(context);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clip.reset();
        // Rebuilt on each size change; a 300x200 layout gets radius 100 centred at (150, 100).
        clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        // Clipping in dispatchDraw affects only the children; the layout's own background is drawn
        // before this and is not clipped.
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        // Restoring to the saved count removes the clip before drawing continues outside this
        // layout.
        canvas.restoreToCount(save);
    }
}
