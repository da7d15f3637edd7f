/*
 * Builds Glide RequestOptions for three cases: a caller-supplied corner transformation, a circle
 * crop, and a video frame picked by time.
 */
package transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

/**
 * 常用的 Glide 加载选项：圆角、圆形图标、视频某一时刻的画面。
 * 静态的 bitmapTransform 等继承自 RequestOptions。
 */
public class GlideTransforms extends RequestOptions {

    /**
     * 按给定的圆角变换裁剪。
     */
    public static RequestOptions roundedOptions(Transformation<Bitmap> corners) {
        return RequestOptions.bitmapTransform(corners);
    }

    /**
     * 圆形小图标（如提示里的头像）。
     */
    public static RequestOptions iconOptions() {
        return RequestOptions.circleCropTransform();
    }

    /**
     * 取视频在 positionMillis 毫秒处的画面作为缩略图。
     */
    public static GlideTransforms frameOf(long positionMillis) {
        GlideTransforms options = new GlideTransforms();
        // Glide's frame option takes microseconds, so 1500 ms becomes 1,500,000.
        options.frame(positionMillis * 1000);
        return options;
    }
}
