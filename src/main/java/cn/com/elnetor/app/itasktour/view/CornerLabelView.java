/*
 * Draws an orange right triangle filling the view's upper-right half and writes a short white
 * label across it at 45 degrees. The path is rebuilt from the current size on every draw, so the
 * label follows any resize.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 右上角的三角角标，斜写“测试”。
 */
public class CornerLabelView extends View {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();

    public CornerLabelView(Context context) {
        this(context, null);
    }

    public CornerLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fill.setColor(Color.parseColor("#FF6A3D"));
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        // 12 is in dp; multiplying by density gives pixels, e.g. 36 px at density 3.
        text.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Reset before rebuilding, otherwise each draw would append another triangle to the same
        // path.
        triangle.reset();
        triangle.moveTo(0, 0);
        triangle.lineTo(w, 0);
        triangle.lineTo(w, h);
        triangle.close();
        canvas.drawPath(triangle, fill);
        canvas.save();
        // Rotating about the same point the text is drawn at tilts the label in place; on a
        // 100x100 view that point is (62, 38), above the diagonal and so inside the triangle. The
        // save and restore around it keep the rotation from affecting later drawing.
        canvas.rotate(45, w * 0.62f, h * 0.38f);
        canvas.drawText("测试", w * 0.62f, h * 0.38f, text);
        canvas.restore();
    }
}
