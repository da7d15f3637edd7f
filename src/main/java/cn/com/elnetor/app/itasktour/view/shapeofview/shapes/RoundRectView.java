/*
 * A FrameLayout that clips its children to a rounded rectangle with a separate radius for each
 * corner, then draws an optional border along the same shape. The dp setters store pixel values
 * and invalidate; dispatchDraw rebuilds the shared path from the current size on every draw, once
 * at full bounds for the clip and again inset for the border.
 */
package cn.com.elnetor.app.itasktour.view.shapeofview.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * 圆角矩形容器：按四个角各自的半径裁剪子视图，并沿边画一圈边框。
 */
public class RoundRectView extends FrameLayout {

    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /** 左上、右上、右下、左下的半径（像素） */
    private final float[] radii = new float[4];
    /**
     * Border stroke in pixels; 0 means no border is drawn.
     */
    private float borderWidth;

    public RoundRectView(Context context) {
        this(context, null);
    }

    public RoundRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // STROKE draws only the outline of the path, never a fill over the children.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidthDp(float width) {
        borderWidth = dp(width);
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setTopLeftRadiusDp(float radius) {
        radii[0] = dp(radius);
        invalidate();
    }

    public void setTopRightRadiusDp(float radius) {
        radii[1] = dp(radius);
        invalidate();
    }

    public void setBottomRightRadiusDp(float radius) {
        radii[2] = dp(radius);
        invalidate();
    }

    public void setBottomLeftRadiusDp(float radius) {
        radii[3] = dp(radius);
        invalidate();
    }

    private void buildPath(float inset) {
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        clipPath.reset();
        // addRoundRect takes an x and y radius for each corner in the order top-left, top-right,
        // bottom-right, bottom-left; equal pairs give circular corners.
        clipPath.addRoundRect(rect, new float[]{radii[0], radii[0], radii[1], radii[1],
                radii[2], radii[2], radii[3], radii[3]}, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        buildPath(0);
        // Saving and restoring around the clip keeps it from applying to the border or to later
        // drawing on this canvas.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
        if (borderWidth > 0) {
            // A stroke is centred on its path, so insetting by half the width keeps all of it
            // inside the view: a 4 px border follows a path 2 px in from each edge.
            buildPath(borderWidth / 2f);
            canvas.drawPath(clipPath, borderPaint);
        }
    }
}
