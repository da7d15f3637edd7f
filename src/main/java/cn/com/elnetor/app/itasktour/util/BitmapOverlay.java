/*
 * Draws one bitmap over a mutable ARGB_8888 copy of another and returns that copy, or null when
 * either input is null or already recycled.
 */
package cn.com.elnetor.app.itasktour.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class BitmapOverlay {
    public static Bitmap overlay(Bitmap bitmap, Bitmap overlayBitmap) {
        if (bitmap == null || bitmap.isRecycled() || overlayBitmap == null || overlayBitmap.isRecycled()) {
            return null;
        }
        // 创建一个可变的Bitmap副本，以便我们可以在上面绘制
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);


        // 创建一个Canvas，在上面绘制
        Canvas canvas = new Canvas(mutableBitmap);

        // 定义绘制位置（左上角）
        Rect destRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // The whole overlay is scaled into the base's full bounds, so an overlay of a different
        // size is stretched to cover the entire image.
        Rect sourceRect = new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight());

        // 在指定的位置绘制另一个图片
        canvas.drawBitmap(overlayBitmap, sourceRect, destRect, null);

        // Only the copy is drawn into, so neither input bitmap is changed.
        return mutableBitmap;
    }
}
