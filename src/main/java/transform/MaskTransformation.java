/*
 * Glide transformation that cuts an image to the shape of a drawable mask. The mask drawable is
 * drawn onto a pooled ARGB_8888 bitmap the size of the source, then the source is drawn over it
 * with SRC_IN, so only the pixels under the mask's opaque areas remain. equals, hashCode and the
 * disk cache key all derive from maskId, so transformations with the same mask are treated as the
 * same.
 */
package transform;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

/**
 * 蒙板效果，给图片加蒙版遮盖
 */
public class MaskTransformation extends BitmapTransformation {

    private static final Paint maskingPaint = new Paint();

    static {
        // SRC_IN keeps the source pixels only where the destination, here the mask, has alpha,
        // scaled by that alpha.
        maskingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    private final int maskId;

    public MaskTransformation(int maskId) {
        this.maskId = maskId;
    }

    @Override
    protected Bitmap transformBitmap(@NonNull Context context,
                                     @NonNull BitmapPool bitmapPool,
                                     @NonNull Bitmap toTransform,
                                     int outWidth,
                                     int outHeight) {
        // The output uses the source bitmap's size; the requested outWidth and outHeight are not
        // used here.
        final int width = toTransform.getWidth();
        final int height = toTransform.getHeight();

        Bitmap result = bitmapPool.get(width, height,
                Bitmap.Config.ARGB_8888);
        // Alpha is enabled so the areas outside the mask can stay transparent.
        result.setHasAlpha(true);

        Drawable mask = context.getDrawable(maskId);
        copyDensity(toTransform, result);

        Canvas canvas = new Canvas(result);
        // The mask is stretched to the full bitmap and must be drawn before the image, because
        // SRC_IN needs it already on the canvas.
        mask.setBounds(0, 0, width, height);
        mask.draw(canvas);
        canvas.drawBitmap(toTransform, 0, 0, maskingPaint);

        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances are equal exactly when their maskIds match, which lets Glide reuse cached
        // results.
        return o instanceof MaskTransformation
                && ((MaskTransformation) o).maskId == maskId;
    }

    @Override
    public int hashCode() {
        // Depends only on maskId, so equal instances give equal hashes.
        return -1949385457 + maskId * 10;
    }

    @Override
    public String toString() {
        return "MaskTransformation(maskId=" + maskId + ")";
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key string plus maskId makes each mask's cached output distinct on disk.
        messageDigest.update(("jp.wasabeef.glide.transformations.MaskTransformation.1"
                + maskId).getBytes(Key.CHARSET));
    }
}
