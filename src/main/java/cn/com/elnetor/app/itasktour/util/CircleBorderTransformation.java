/*
 * Crops each Glide bitmap to a centred square, paints it as a filled circle through a bitmap
 * shader, then strokes a coloured ring along its edge. The constructor converts the stroke width
 * from dp to pixels and prepares the stroke paint. circleCrop caps that width for each image and
 * writes it back into the shared paint before drawing. The disk cache key is built only from the
 * class name and the pixel stroke width.
 */
package cn.com.elnetor.app.itasktour.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CircleBorderTransformation extends BitmapTransformation {

    private float strokeWidth;
    private Paint paint;

    public CircleBorderTransformation(Context context, int strokeWidthDp, int colorValue) {
        // Uses the system display density rather than the passed context, so 2 dp at density 3
        // gives 6 px.
        strokeWidth = strokeWidthDp * (Resources.getSystem().getDisplayMetrics().density);
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(colorValue);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    private Bitmap circleCrop(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Centre crop: for a 300x200 source, size is 200, x is 50 and y is 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // A fresh bitmap is made only when the pool returns null.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        // 边框宽度不超过直径的 2/70
        float maxStrokeWidth = 2 * size / 70f;
        float requiredStrokeWidth = strokeWidth;
        // For size 140 the cap is 4 px, so a 6 px request is drawn at 4 px.
        if (maxStrokeWidth < requiredStrokeWidth) {
            requiredStrokeWidth = 2 * size / 70f;
        }
        // This writes into the shared paint, so the capped width stays set until the next call
        // overwrites it.
        paint.setStrokeWidth(requiredStrokeWidth);

        Canvas canvas = new Canvas(result);
        Paint paintImage = new Paint();
        paintImage.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paintImage.setAntiAlias(true);
        // The ring is drawn at r minus half the stroke so the whole stroke stays inside the
        // bitmap; with r 70 and a 4 px stroke it is drawn at radius 68, covering 66 to 70.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paintImage);

        if (paint != null) {
            canvas.drawCircle(r, r, r - requiredStrokeWidth / 2, paint);
        }

        return result;
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // CHARSET is inherited from Glide's Key interface.
        messageDigest.update((CircleBorderTransformation.class.getName() + strokeWidth).getBytes(CHARSET));
    }
}
