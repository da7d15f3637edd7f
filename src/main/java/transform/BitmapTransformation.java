/*
 * Base for Glide bitmap transformations that validates the requested size, then delegates the
 * pixel work to a subclass. transform resolves the original-size marker to the source bitmap's
 * real size, calls transformBitmap, and wraps any new bitmap in a pooled resource. If the subclass
 * returns the same bitmap, the incoming resource is reused instead.
 */
package transform;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.util.Util;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

public abstract class BitmapTransformation implements Transformation<Bitmap> {

    void copyDensity(@NonNull Bitmap bitmap, @NonNull Bitmap newBitmap) {
        // Keeps the source density on the new bitmap so it is scaled the same way when drawn.
        newBitmap.setDensity(bitmap.getDensity());
    }

    @NonNull
    @Override
    public final Resource<Bitmap> transform(@NonNull Context context,
                                       @NonNull Resource<Bitmap> resource,
                                       int outWidth,
                                       int outHeight) {
        // Accepts positive sizes or Integer.MIN_VALUE, the original-size marker; a size of 0 or -5
        // throws.
        if (!Util.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth
                    + " or height: " + outHeight
                    + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        Bitmap toTransform = resource.get();
        // Integer.MIN_VALUE 表示使用原始尺寸
        int targetWidth = outWidth == Integer.MIN_VALUE ? toTransform.getWidth() : outWidth;
        int targetHeight = outHeight == Integer.MIN_VALUE ? toTransform.getHeight() : outHeight;
        Bitmap transformed =
                transformBitmap(context.getApplicationContext(), bitmapPool, toTransform, targetWidth,
                        targetHeight);
        final Resource<Bitmap> result;
        // An unchanged bitmap keeps its original resource, so no second wrapper is created for the
        // same pixels.
        if (toTransform.equals(transformed)) {
            result = resource;
        } else {
            // The new bitmap is tied to the pool, so Glide can return it to the pool when the
            // resource is released.
            result = BitmapResource.obtain(transformed, bitmapPool);
        }
        return result;
    }

    protected abstract Bitmap transformBitmap(@NonNull Context context,
                                              @NonNull BitmapPool bitmapPool,
                                              @NonNull Bitmap toTransform,
                                              int outWidth,
                                              int outHeight);
}
