/*
 * Shrinks an image file on disk into an in-memory JPEG stream. The file is read twice: first for
 * its dimensions only, which fix a target size that fits inside the requested box without changing
 * the aspect ratio. The second read uses a power-of-two style sample size so the full-resolution
 * pixels never need to be held. The decoded bitmap is then scaled to the exact target and turned
 * by the file's EXIF orientation before JPEG encoding. One shared instance is handed out by
 * getInstance.
 */
package cn.com.elnetor.app.itasktour.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageCompressor {
    private Context context;
    /**
     * Lazily created by getInstance; only the first caller's context is ever used.
     */
    private static ImageCompressor instance;

    private ImageCompressor(Context context) {
        this.context = context;
    }

    /**
     * Example with the 4000x3000 source and 720x540 target from compressToStream: widths give
     * round(5.56)=6 and heights give round(5.56)=6, so the sample is 6. Taking the smaller ratio
     * keeps the decoded image at least as large as the target on one axis. The platform decoder
     * rounds a non-power-of-two sample down to a power of two, so 6 decodes as 4, about 1000x750.
     */
    private int calculateSampleSize(BitmapFactory.Options options, float targetWidth, float targetHeight) {
        // 原始宽高
        float width = options.outWidth;
        float height = options.outHeight;

        // 如果图片的尺寸大于目标尺寸，则计算缩放比例
        if (width > targetWidth || height > targetHeight) {
            // 计算出实际宽度和目标宽度的比率
            int widthRatio = Math.round(width / targetWidth);
            // 计算出实际高度和目标高度的比率
            int heightRatio = Math.round(height / targetHeight);

            // 选择宽高比中较小的一个作为采样率
            return Math.min(widthRatio, heightRatio);
        } else {
            // 如果图片尺寸小于目标尺寸，则不进行缩放
            return 1;
        }
    }

    /**
     * The application context is stored, so the singleton never keeps a passed-in Activity.
     */
    public static ImageCompressor getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageCompressor.class) {
                if (instance == null) {
                    instance = new ImageCompressor(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public InputStream compressWithDefaults(String imagePath) {
        // Fits the image inside a 720x1080 box.
        return compressToStream(imagePath, 720, 1080, 1024);
    }

    /**
     * Returns null when the file cannot be decoded or decoding runs out of memory; otherwise
     * returns a stream over the finished JPEG bytes.
     */
    public InputStream compressToStream(String imagePath, int width, int height, int maxSizeKB) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 1. 首先仅获取图片的尺寸，而不创建实际的Bitmap对象
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call fills only outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeFile(imagePath, options);

        // 2. 根据原始图片尺寸和目标宽高计算等比缩放后的尺寸
        float targetWidth = options.outWidth;
        float targetHeight = options.outHeight;
        float maxWidth = width;
        float maxHeight = height;
        // Comparing the source aspect ratio with the box ratio decides which box edge limits the
        // fit.
        float imageRatio = targetWidth / targetHeight;
        float maxRatio = maxWidth / maxHeight;

        // 3. 如果原始图片尺寸不超过目标尺寸，则保持原尺寸
        if (targetWidth > maxWidth || targetHeight > maxHeight) {
            // Example: 4000x3000 has ratio 1.33 against 0.67 for 720x1080, so the width limits and
            // the target becomes 720x540. A 1000x4000 image (ratio 0.25) is limited by height
            // instead, giving 270x1080.
            if (imageRatio < maxRatio) {
                // 以目标高度为准
                targetWidth = maxHeight * imageRatio;
                targetHeight = maxHeight;
            } else if (imageRatio > maxRatio) {
                // 以目标宽度为准
                targetHeight = maxWidth / imageRatio;
                targetWidth = maxWidth;
            } else {
                // When the ratios are equal the image fills the box exactly.
                targetWidth = maxWidth;
                targetHeight = maxHeight;
            }
        }
        // Must be set before the second decode and while options still holds the original outWidth
        // and outHeight.
        options.inSampleSize = calculateSampleSize(options, targetWidth, targetHeight);

        // 4. 设置为false以真正加载图片到内存
        options.inJustDecodeBounds = false;

        // 5. 加载缩小后的图片
        Bitmap bitmap = null;
        try {
            // The sampled decode can still exhaust memory; that error is caught here so the method
            // returns null instead of crashing.
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (bitmap == null) return null;

        // 6. 缩放到计算出的目标尺寸
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) targetWidth, (int) targetHeight, true);
        // createScaledBitmap may return the same object when the size already matches, so the
        // source bitmap is recycled only when a new one was made.
        if (scaledBitmap != bitmap) {
            bitmap.recycle();
        }

        // 7. 检测Exif方向并进行纠正
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(imagePath);
            // A missing tag reads as ORIENTATION_UNDEFINED and so falls through with no rotation.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            android.graphics.Matrix matrix = new android.graphics.Matrix();

            // Only these three values rotate. Any other orientation leaves the matrix as identity,
            // so createBitmap yields an unrotated copy. A 90 or 270 turn swaps the sides, so
            // 720x540 becomes 540x720.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }

            // 应用方向矩阵到图片
            bitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable EXIF block leaves the scaled bitmap unrotated.
            bitmap = scaledBitmap;
        }

        // 8. 将Bitmap转换为InputStream，准备返回
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The whole JPEG at quality 90 is buffered in memory; the result is not checked against
        // maxSizeKB.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream); // 注意：这里使用JPEG格式和质量90/100
        // The returned stream reads a copy of the encoded bytes, and no file is written.
        return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
    }
}
