/*
 * Draws five five-pointed stars side by side in square cells, filling the first rating stars with
 * the gold paint and the rest with the grey one. setRating clamps and redraws; onMeasure sizes the
 * view from its height, and onDraw rebuilds a single reused Path for each star.
 */
package cn.com.elnetor.app.itasktour.view.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 星级（如活动难度）：5 颗星，前 rating 颗为金色，其余为灰色。
 */
public class ProperRatingBar extends View {

    private static final int TOTAL = 5;

    private final Paint onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private int rating;

    public ProperRatingBar(Context context) {
        this(context, null);
    }

    public ProperRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProperRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onPaint.setColor(Color.parseColor("#FFC107"));
        offPaint.setColor(Color.parseColor("#DDDDDD"));
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        // Clamps to 0..5, so 7 shows five gold stars and -1 shows none.
        this.rating = Math.max(0, Math.min(TOTAL, rating));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no height constraint it uses 14dp; otherwise it takes the spec size, which for
        // AT_MOST is the limit. The width asks for five squares of that height.
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (14 * getResources().getDisplayMetrics().density) : MeasureSpec.getSize(heightMeasureSpec);
        int w = resolveSize(h * TOTAL, widthMeasureSpec);
        setMeasuredDimension(w, resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each cell is a square that fits both the height and a fifth of the width, so the stars
        // never overflow either way.
        float size = Math.min(getHeight(), getWidth() / (float) TOTAL);
        // The outer tip radius leaves a margin inside the cell, and the inner radius sets how deep
        // the notches between tips are.
        float outer = size * 0.45f;
        float inner = outer * 0.45f;
        for (int i = 0; i < TOTAL; i++) {
            // Cells start at the left edge, so any width beyond five cells stays empty on the
            // right.
            float cx = size * i + size / 2f;
            float cy = getHeight() / 2f;
            star.reset();
            for (int k = 0; k < 10; k++) {
                // Ten points 36° apart, starting at -90° (straight up) and alternating outer and
                // inner radii: k = 0 is the top tip and k = 1 the notch at -54°.
                double angle = Math.toRadians(-90 + k * 36);
                float r = k % 2 == 0 ? outer : inner;
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (k == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            canvas.drawPath(star, i < rating ? onPaint : offPaint);
        }
    }
}
