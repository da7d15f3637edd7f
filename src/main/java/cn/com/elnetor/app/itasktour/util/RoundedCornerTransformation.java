/*
 * Glide transformation that redraws a bitmap with rounded corners of a fixed radius given in dp.
 * transform ignores the requested output size and returns a bitmap the size of the source. That
 * bitmap is painted through a shader, so only the rounded rectangle is filled. equals, hashCode
 * and updateDiskCacheKey all depend on the radius, so Glide caches the results separately for each
 * radius.
 */
package cn.com.elnetor.app.itasktour.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class RoundedCornerTransformation extends BitmapTransformation {

    private float radius;

    public RoundedCornerTransformation(Context context, int radius) {
        // The radius is stored in pixels after DensityUtil.dip2px, so equality and cache keys
        // compare the converted value.
        this.radius = DensityUtil.dip2px(context, radius);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        // Uses a same-size ARGB_8888 bitmap from Glide's pool and creates a new one if the pool
        // yields null. The corners outside the rounded rectangle are never painted.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The rectangle matches the source size, so the shader maps source pixels one to one onto
        // the result.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    /**
     * Writes the class id and the radius into the digest, so the radius is part of the disk cache key.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest digest) {
        digest.update((RoundedCornerTransformation.class.getName() + radius).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        // Float.compare agrees with the floatToIntBits used in hashCode, so equal objects always
        // have equal hashes.
        return o instanceof RoundedCornerTransformation
                && Float.compare(((RoundedCornerTransformation) o).radius, radius) == 0;
    }

    @Override
    public int hashCode() {
        return RoundedCornerTransformation.class.getName().hashCode() * 31 + Float.floatToIntBits(radius);
    }
}
