/*
 * Draws an audio waveform as a white 1.5 dp polyline across the view, or a flat centre line when
 * no data is held. startWave arms the view. While armed, setAudioData copies each frame and
 * requests a redraw from any thread. stopWave disarms the view and drops the frame, so frames that
 * arrive after a stop are ignored.
 */
package cn.com.elnetor.app.itasktour.view.dialog.equipView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 播放音频时的声波线：把 Visualizer 采到的波形（8 位无符号采样）画成一条折线；停止时画成一条平线。
 */
public class WaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private byte[] audioData;
    private boolean waving;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics()));
    }

    public void startWave() {
        waving = true;
        invalidate();
    }

    public void stopWave() {
        waving = false;
        audioData = null;
        invalidate();
    }

    /**
     * 一帧波形数据，每个字节是 0..255 的采样，128 为静音
     */
    public void setAudioData(byte[] data) {
        if (!waving) {
            return;
        }
        // Cloned so the caller can reuse its buffer while this frame waits to be drawn.
        audioData = data == null ? null : data.clone();
        // Unlike invalidate, postInvalidate can be called from a non-UI thread.
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 48 dp unless the parent's measure spec forces another size.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float centerY = getHeight() / 2f;
        // The field is read once, so a concurrent stopWave cannot null it in the middle of a draw.
        byte[] data = audioData;
        // Fewer than two samples cannot form a segment and would divide by zero in the x step
        // below.
        if (data == null || data.length < 2) {
            canvas.drawLine(0, centerY, width, centerY, paint);
            return;
        }
        path.reset();
        for (int i = 0; i < data.length; i++) {
            float x = width * i / (data.length - 1);
            // Maps 0..255 to -1..0.99; e.g. byte 192 gives 0.5, which is drawn a quarter of the
            // view height above centre.
            float sample = ((data[i] & 0xFF) - 128) / 128f;
            float y = centerY - sample * centerY;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
