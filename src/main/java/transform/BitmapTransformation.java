package transform;

import a1.d_2;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import q1.k;

import x0.m_2;

import z0.v_2;

/**
 * transform is final; subclasses change behaviour only through transformBitmap.
 */
public abstract class BitmapTransformation implements m_2<Bitmap> {

    /**
     * Gives the output the source's density so both are scaled alike when drawn.
     */
    void copyDensity(@NonNull Bitmap bitmap, @NonNull Bitmap newBitmap) {
        newBitmap.setDensity(bitmap.getDensity());
    }

    @NonNull
    @Override
    public final v_2<Bitmap> transform(@NonNull Context context,
                                       @NonNull v_2<Bitmap> resource,
                                       int outWidth,
                                       int outHeight) {
        // Rejects sizes of zero or below unless the value is Integer.MIN_VALUE, which stands for
        // the original size.
        if (!k.u(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth
                    + " or height: " + outHeight
                    + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        d_2 bitmapPool = Glide.get(context).getBitmapPool();
        Bitmap toTransform = resource.get();
        // Integer.MIN_VALUE 表示使用原始尺寸
        int targetWidth = outWidth == Integer.MIN_VALUE ? toTransform.getWidth() : outWidth;
        int targetHeight = outHeight == Integer.MIN_VALUE ? toTransform.getHeight() : outHeight;
        // The application context is passed so subclasses cannot keep an activity alive.
        Bitmap transformed =
                transformBitmap(context.getApplicationContext(), bitmapPool, toTransform, targetWidth,
                        targetHeight);
        final v_2<Bitmap> result;
        // If transformBitmap returns its input unchanged, the original resource is reused instead
        // of being wrapped again with the pool.
        if (toTransform.equals(transformed)) {
            result = resource;
        } else {
            result = BitmapResource.obtain(transformed, bitmapPool);
        }
        return result;
    }

    protected abstract Bitmap transformBitmap(@NonNull Context context,
                                              @NonNull d_2 bitmapPool,
                                              @NonNull Bitmap toTransform,
                                              int outWidth,
                                              int outHeight);
}
