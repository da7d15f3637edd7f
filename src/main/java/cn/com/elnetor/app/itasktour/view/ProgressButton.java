/*
 * A button that shades its left part in proportion to a 0 to 100 progress value, beneath the
 * button text.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 带下载进度的按钮：按 progress（0..100）从左到右盖一层半透明深色，文字画在最上面。
 */
public class ProgressButton extends AppCompatButton {

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressPaint.setColor(0x4D000000);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, e.g. 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, 100));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shading only strictly between 0 and 100, so both ends show the plain button; at 40 on a
        // 300 px button it covers 120 px.
        if (progress > 0 && progress < 100) {
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        }
        // Drawing the shade before super puts the text above it.
        super.onDraw(canvas);
    }
}
