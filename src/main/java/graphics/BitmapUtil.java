/*
 * Two static helpers. dp2px converts density-independent pixels to pixels, rounding to the nearest
 * pixel. decodeBitmap loads a photo file at a size close to the screen's longer side, rotates it
 * upright from its EXIF tag, and mirrors front-camera shots.
 */
package graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * 拍照页用的位图工具。
 */
public class BitmapUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 读出拍好的照片：先按屏幕大小降采样，再按 EXIF 方向转正；前置摄像头拍的照片左右翻转成所见的样子。
     */
    public static Bitmap decodeBitmap(Context context, String path, boolean frontCamera) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Decoding with inJustDecodeBounds fills only outWidth and outHeight, without allocating
        // pixels.
        BitmapFactory.decodeFile(path, bounds);
        int target = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        int sample = 1;
        // Doubles the sample size while the halved image would still be at least the target, so
        // the decoded long side stays at or above the screen's longer side. For a 4000 px photo on
        // a 1920 px screen, 4000/2 = 2000 ≥ 1920 gives sample 2, and 4000/4 = 1000 stops the loop.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= target) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            // If EXIF can't be read, the photo keeps its stored orientation instead of failing.
            e.printStackTrace();
        }
        if (degrees == 0 && !frontCamera) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // The rotation is applied before the horizontal flip, so the mirror acts on the upright
        // image.
        matrix.postRotate(degrees);
        if (frontCamera) {
            matrix.postScale(-1, 1);
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may return the source itself when nothing changes; only a separate copy
        // allows the original to be recycled without invalidating the result.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}
