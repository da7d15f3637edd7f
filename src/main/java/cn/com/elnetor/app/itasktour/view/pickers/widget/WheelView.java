/*
 * Draws a vertical picker wheel whose whole position is one pixel distance, scrollOffset, so each
 * frame derives the centre row and its sub-row shift from it. Touches go to a GestureDetector: a
 * drag moves the distance directly, while a fling, a tap or a plain release starts one
 * ValueAnimator toward a whole row. When that animation ends without being cancelled, settle wraps
 * the row into the adapter's range, snaps the distance to it, updates currentItem and calls the
 * pick listener only if the index changed. Setters just store a value and invalidate or request
 * layout.
 */
package cn.com.elnetor.app.itasktour.view.pickers.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.view.pickers.adapter.WheelAdapter;
import cn.com.elnetor.app.itasktour.view.pickers.common.LineConfig;
import cn.com.elnetor.app.itasktour.view.pickers.listeners.OnItemPickListener;
import cn.com.elnetor.app.itasktour.view.pickers.model.IPickerViewData;

/**
 * 滚轮：上下拖动、甩动选择一项，停下后对齐到最近的一项并回调 OnItemPickListener。
 * 中间一行是选中项，上下各显示 VISIBLE_ITEMS / 2 项；可循环滚动；滚轮模式下离中间越远的项压得越扁。
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class WheelView extends View {

    // Rows the measured height holds; onDraw loops one row further each side, but its distance
    // check drops anything more than 3.5 rows from the centre.
    private static final int VISIBLE_ITEMS = 7;

    private WheelAdapter adapter;
    private OnItemPickListener onItemPickListener;
    private LineConfig lineConfig = new LineConfig();
    private LineConfig.DividerType dividerType = LineConfig.DividerType.FILL;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedTextColor = 0xFF0288CE;
    private int unSelectedTextColor = 0xFFBBBBBB;
    private float textSize;
    // When true, rows are unbounded and wrap modulo the item count; when false, dragging and
    // snapping clamp to the first and last item.
    private boolean canLoop = true;
    private boolean wheelMode = true;
    // Pixel width given to the three-argument constructor; zero or less makes onMeasure size the
    // view to the widest item text.
    private int fixedWidth;
    /** 滚动距离，单位像素；等于 当前项 * 行高 时正好停在该项 */
    private float scrollOffset;
    // Adapter index, clamped by setCurrentItem and wrapped by settle; a drag moves only
    // scrollOffset, so this changes only once a snap completes.
    private int currentItem;
    // The one snap animation; a new touch, adapter, selection or snap cancels it first, so two
    // animations never write scrollOffset at the same time.
    private ValueAnimator animator;
    private final GestureDetector gestureDetector;

    public WheelView(Context context) {
        this(context, (AttributeSet) null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default text size is 16sp in pixels; the divider stroke is 1dp.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        // Centre alignment lets drawText take centerX as the x of every row.
        textPaint.setTextAlign(Paint.Align.CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A finger down stops a snap midway; a cancelled animation skips settle, so no
                // pick is reported for it.
                if (animator != null) {
                    animator.cancel();
                }
                // Stops a scrolling parent from intercepting the drag that follows.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous y minus the current y, so moving the finger up gives a
                // positive value and scrolls toward later items.
                scrollBy(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 甩动按速度多滚 0.3 秒的距离，再对齐到一项
                smoothScrollTo(Math.round((scrollOffset - velocityY * 0.3f) / itemHeight()));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // 点上下的项，滚到被点的那一项
                int rows = (int) Math.floor((e.getY() - getHeight() / 2f + itemHeight() / 2f) / itemHeight());
                // The row may fall below 0 or past the end; smoothScrollTo clamps it when looping
                // is off, and settle wraps it otherwise.
                smoothScrollTo(Math.round(scrollOffset / itemHeight()) + rows);
                return true;
            }
        });
    }

    /**
     * @param skinId 皮肤编号，-1 为默认样式（文字颜色由调用方设置）
     * @param width  滚轮宽度（像素）；0 时按文字宽度
     */
    public WheelView(Context context, long skinId, int width) {
        this(context, (AttributeSet) null);
        this.fixedWidth = width;
    }

    // Resets to the first item without calling the pick listener; requestLayout is needed because
    // the measured width can depend on the item texts.
    public void setAdapter(WheelAdapter adapter) {
        if (animator != null) {
            animator.cancel();
        }
        this.adapter = adapter;
        currentItem = 0;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setOnItemPickListener(OnItemPickListener listener) {
        this.onItemPickListener = listener;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        invalidate();
    }

    public void setWheelMode(boolean wheelMode) {
        this.wheelMode = wheelMode;
        invalidate();
    }

    /**
     * @param size 文字大小，单位 sp
     */
    public void setTextSize(float size) {
        // Rows are sized from textSize, so the measured height changes as well as the drawing.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        requestLayout();
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setUnSelectedTextColor(int color) {
        unSelectedTextColor = color;
        invalidate();
    }

    /**
     * 使用皮肤里的字体和文字颜色
     *
     * @param fontPath  皮肤包里的字体文件路径
     * @param fontColor 文字颜色，如 #FFFFFF
     */
    public void setTypeface(String fontPath, String fontColor) {
        // Applies the skin to a throwaway TextView and reads back its typeface and colour, so the
        // loader's result can be copied into textPaint.
        TextView probe = new TextView(getContext());
        int before = probe.getCurrentTextColor();
        SkinResourceLoader.applySkinText(probe, fontPath, fontColor);
        Typeface typeface = probe.getTypeface();
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
        // Colours are taken only if the loader changed the probe's colour; the unselected colour
        // keeps the same RGB at alpha 0x80, so 0xFFFFFFFF becomes 0x80FFFFFF.
        if (probe.getCurrentTextColor() != before) {
            selectedTextColor = probe.getCurrentTextColor();
            unSelectedTextColor = (selectedTextColor & 0x00FFFFFF) | 0x80000000;
        }
        requestLayout();
        invalidate();
    }

    public void setLineConfig(LineConfig config) {
        this.lineConfig = config;
        invalidate();
    }

    public void setDividerType(LineConfig.DividerType type) {
        this.dividerType = type;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    // Jumps without animation and does not call the listener; with 5 items, index 10 becomes 4 and
    // -2 becomes 0.
    public void setCurrentItem(int index) {
        if (animator != null) {
            animator.cancel();
        }
        int count = itemCount();
        if (count == 0) {
            currentItem = 0;
        } else {
            currentItem = Math.max(0, Math.min(index, count - 1));
        }
        scrollOffset = currentItem * itemHeight();
        invalidate();
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        // Every row position derives from this, e.g. 40 px text gives 88 px rows, so a new text
        // size rescales the whole wheel.
        return textSize * 2.2f;
    }

    private String textOf(Object item) {
        if (item == null) {
            return "";
        }
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return item.toString();
    }

    // With looping off, the offset stays between 0 and (count - 1) rows; with an empty adapter the
    // maximum is 0, so it stays at 0. With looping on it can go negative or grow without bound.
    private void scrollBy(float dy) {
        scrollOffset += dy;
        if (!canLoop) {
            float max = Math.max(0, itemCount() - 1) * itemHeight();
            scrollOffset = Math.max(0, Math.min(scrollOffset, max));
        }
        invalidate();
    }

    private void smoothScrollTo(int row) {
        int count = itemCount();
        // Nothing to snap to, and settle's modulo by count needs count above zero.
        if (count == 0) {
            return;
        }
        if (!canLoop) {
            row = Math.max(0, Math.min(row, count - 1));
        }
        if (animator != null) {
            animator.cancel();
        }
        final int target = row;
        animator = ValueAnimator.ofFloat(scrollOffset, target * itemHeight());
        animator.setDuration(250);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            scrollOffset = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            // ValueAnimator.cancel also calls onAnimationEnd, so this per-animation flag keeps an
            // interrupted snap from settling and reporting a pick.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (!cancelled) {
                    settle(target);
                }
            }
        });
        animator.start();
    }

    private void settle(int row) {
        int count = itemCount();
        // Brings an unbounded row back into range: with 5 items, row -1 gives 4 and row 7 gives 2.
        // Resetting scrollOffset to that index shows the same rows, because drawing wraps too.
        int index = ((row % count) + count) % count;
        scrollOffset = index * itemHeight();
        // Snapping back onto the same item reports nothing.
        boolean changed = index != currentItem;
        currentItem = index;
        invalidate();
        if (changed && onItemPickListener != null) {
            onItemPickListener.onItemPicked(index, adapter.getItem(index));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // On release with no animation running, meaning no fling or tap started one, it snaps to
        // the nearest row: offset 130 with h 88 rounds 1.48 to row 1.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && (animator == null || !animator.isRunning())) {
            smoothScrollTo(Math.round(scrollOffset / itemHeight()));
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measureText uses the paint's size, so it must be set before the widths are read.
        textPaint.setTextSize(textSize);
        int width = fixedWidth;
        if (width <= 0) {
            float max = 0;
            for (int i = 0; i < itemCount(); i++) {
                max = Math.max(max, textPaint.measureText(textOf(adapter.getItem(i))));
            }
            // Widest text plus one text size of margin, half on each side, plus the horizontal
            // padding.
            width = (int) (max + textSize * 2) + getPaddingLeft() + getPaddingRight();
        }
        int height = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemCount();
        float h = itemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so this offset puts the glyphs' vertical middle
        // on the row's y.
        float baseline = -(fm.ascent + fm.descent) / 2f;

        if (lineConfig.isShadowVisible()) {
            linePaint.setStyle(Paint.Style.FILL);
            // Tints the centre row with the line colour at alpha 0x22.
            linePaint.setColor((lineConfig.getColor() & 0x00FFFFFF) | 0x22000000);
            canvas.drawRect(0, centerY - h / 2f, getWidth(), centerY + h / 2f, linePaint);
        }
        if (count > 0) {
            // Example with offset 130 and h 88: centerRow is 1 and delta is 42, so row 1 is drawn
            // 42 px above centre; delta always lies within half a row.
            int centerRow = Math.round(scrollOffset / h);
            float delta = scrollOffset - centerRow * h;
            int half = VISIBLE_ITEMS / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int row = centerRow + i;
                int index = row;
                if (canLoop) {
                    index = ((row % count) + count) % count;
                } else if (row < 0 || row >= count) {
                    continue;
                }
                float y = centerY + i * h - delta;
                // Normalised so that 1 is 3.5 rows from centre, the edge of the seven-row height;
                // rows beyond it are skipped.
                float distance = Math.abs(y - centerY) / (h * (VISIBLE_ITEMS / 2f + 0.5f));
                if (distance > 1) {
                    continue;
                }
                // During a drag, the highlighted row is whichever passes the middle, which may
                // differ from currentItem.
                boolean selected = Math.abs(y - centerY) < h / 2f;
                textPaint.setColor(selected ? selectedTextColor : unSelectedTextColor);
                canvas.save();
                if (wheelMode) {
                    // 像圆筒一样：离中间越远压得越扁
                    float scale = (float) Math.cos(distance * Math.PI / 2 * 0.9);
                    // Scaling about the row's own y squashes it in place instead of shifting it
                    // toward the top.
                    canvas.scale(1f, scale, centerX, y);
                }
                canvas.drawText(textOf(adapter.getItem(index)), centerX, y + baseline, textPaint);
                canvas.restore();
            }
        }
        if (lineConfig.isVisible()) {
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(lineConfig.getColor());
            float left = 0;
            float right = getWidth();
            // SQUARE shortens the lines to the current item's text width plus half a text size
            // each side; it uses currentItem, not the row under the finger.
            if (dividerType == LineConfig.DividerType.SQUARE && count > 0) {
                float textWidth = textPaint.measureText(textOf(adapter.getItem(currentItem)));
                left = centerX - textWidth / 2f - textSize / 2f;
                right = centerX + textWidth / 2f + textSize / 2f;
            }
            // The two lines mark the top and bottom edges of the centre row.
            canvas.drawLine(left, centerY - h / 2f, right, centerY - h / 2f, linePaint);
            canvas.drawLine(left, centerY + h / 2f, right, centerY + h / 2f, linePaint);
        }
    }
}
