/*
 * Image view that, once enable has been called, sends touches to a pinch detector and a gesture
 * detector that both edit one Matrix. scale tracks the current zoom. zoomTo clamps it to
 * 1..MAX_SCALE, switches to MATRIX scale type when leaving 1, and hands back to FIT_CENTER on
 * returning to 1. Dragging moves the image only while it is zoomed in.
 */
package cn.com.elnetor.app.itasktour.view.photoView;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可缩放查看的图片：enable 后双指缩放（1 到 4 倍）、单指拖动、双击在原大和 2 倍之间切换。
 * 未 enable 时和普通 ImageView 一样。
 */
public class PhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private boolean enabled;
    /**
     * Zoom relative to the fitted image. At 1, FIT_CENTER does the layout and the matrix is not
     * applied.
     */
    private float scale = 1f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scrolls are ignored at scale 1. The distances run opposite to the finger's
                // motion, so they are negated to make the image follow the finger.
                if (scale > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 goes back to 1; at 1, the image zooms to 2 around the tap
                // point.
                zoomTo(scale > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * 打开缩放和拖动
     */
    public void enable() {
        enabled = true;
    }

    private void zoomTo(float target, float focusX, float focusY) {
        // Clamped to 1..4. For example, a pinch taking 3.5 by a factor of 1.4 gives 4.9, which
        // ends at 4.
        target = Math.max(1f, Math.min(target, MAX_SCALE));
        if (scale == 1f && target != 1f) {
            // 第一次放大时以控件当前的显示方式为起点
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // Scales by the ratio to the old factor, so steps compound. Going from 2 to 3 applies 1.5
        // about the focus point.
        matrix.postScale(target / scale, target / scale, focusX, focusY);
        scale = target;
        // Back at 1, FIT_CENTER takes over and any pan disappears. The next zoom-in reloads the
        // matrix from getImageMatrix.
        if (scale == 1f) {
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        applyMatrix();
    }

    private void applyMatrix() {
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drawable there is nothing to zoom, so the view handles touches as a plain
        // ImageView.
        if (!enabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress the gesture detector is not fed, so pinch movement does not
        // also pan or count as a tap.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true without calling super keeps the whole gesture here, so the view's own
        // click handling does not run.
        return true;
    }
}
