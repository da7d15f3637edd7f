/*
 * Blurs a bitmap into an ImageView through a small builder chain. with() returns a Composer
 * holding radius (default 25), sampling (default 1) and a fade flag; from() binds a bitmap to
 * those settings; into() runs blur() and sets the result. blur() shrinks the image by the sampling
 * factor, then runs a horizontal and a vertical box blur over its ARGB pixels, passing them back
 * and forth between two int arrays.
 */
package cn.com.elnetor.app.itasktour.view.blurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 模糊背景：把图片按 sampling 缩小后做 radius 半径的模糊，放进 ImageView（可淡入）。
 * 用法：Blurry.with(context).radius(25).sampling(15).from(bitmap).into(imageView)。
 */
public class Blurry {

    public static Composer with(Context context) {
        return new Composer();
    }

    public static class Composer {
        private int radius = 25;
        private int sampling = 1;
        private boolean animate;

        public Composer radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Composer sampling(int sampling) {
            // Clamped to at least 1 so blur() never divides the size by zero; 0 or a negative
            // value becomes 1.
            this.sampling = Math.max(1, sampling);
            return this;
        }

        /** 显示时淡入 */
        public Composer animate() {
            this.animate = true;
            return this;
        }

        public BitmapComposer from(Bitmap bitmap) {
            return new BitmapComposer(bitmap, this);
        }
    }

    public static class BitmapComposer {
        private final Bitmap bitmap;
        private final Composer composer;

        BitmapComposer(Bitmap bitmap, Composer composer) {
            this.bitmap = bitmap;
            this.composer = composer;
        }

        public void into(ImageView target) {
            target.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The blur runs synchronously on the calling thread before the bitmap is set.
            target.setImageBitmap(blur(bitmap, composer.radius, composer.sampling));
            if (composer.animate) {
                // The view starts fully transparent and fades to opaque over 300 ms.
                target.setAlpha(0f);
                target.animate().alpha(1f).setDuration(300).start();
            }
        }
    }

    /**
     * 缩小后横竖各做一遍盒式模糊
     */
    static Bitmap blur(Bitmap source, int radius, int sampling) {
        // Each side is divided by sampling and kept at least 1 px; e.g. 1080x720 with sampling 15
        // gives 72x48.
        int w = Math.max(1, source.getWidth() / sampling);
        int h = Math.max(1, source.getHeight() / sampling);
        // copy returns a mutable ARGB_8888 bitmap, so setPixels can write the result back into it.
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        // Radius is kept between 1 and the longer side; e.g. radius 25 on a 72x48 image stays 25,
        // and on a 10x8 image becomes 10.
        int r = Math.max(1, Math.min(radius, Math.max(w, h)));
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        // The first pass averages along rows into out; the second averages out along columns back
        // into pixels, so the final result ends up in pixels.
        boxBlur(pixels, out, w, h, r, true);
        boxBlur(out, pixels, w, h, r, false);
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return small;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                // The window is clipped at the edges, so n is smaller near borders; e.g. r=2 at
                // i=0 averages k=0..2, giving n=3.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    // The unsigned shift keeps alpha in 0..255 even when the top bit is set.
                    a += p >>> 24;
                    red += (p >> 16) & 0xFF;
                    green += (p >> 8) & 0xFF;
                    blue += p & 0xFF;
                    n++;
                }
                // Each channel average is below 256, so the repacked channels do not overlap.
                int value = ((a / n) << 24) | ((red / n) << 16) | ((green / n) << 8) | (blue / n);
                if (horizontal) {
                    out[line * w + i] = value;
                } else {
                    out[i * w + line] = value;
                }
            }
        }
    }
}
