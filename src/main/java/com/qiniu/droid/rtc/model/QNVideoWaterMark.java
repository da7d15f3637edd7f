package com.qiniu.droid.rtc.model;

import android.graphics.Bitmap;

/**
 * An image drawn over the sent video. Position is relative to the frame (0 to 1); the size is
 * either given in pixels or, when relativeSize is above 0, as a share of the frame's width.
 */
public class QNVideoWaterMark {
    public final Bitmap bitmap;
    public float x;
    public float y;
    public int width;
    public int height;
    public float relativeSize;
    public int alpha = 255;

    public QNVideoWaterMark(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
        }
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getRelativeSize() {
        return relativeSize;
    }

    public int getAlpha() {
        return alpha;
    }

    public boolean isValidate() {
        return bitmap != null && !bitmap.isRecycled() && (relativeSize > 0 || width > 0 && height > 0);
    }

    /**
     * The image scaled for a frame of the given size; the caller may recycle it.
     */
    public Bitmap getWatermarkBitmap(int frameWidth, int frameHeight) {
        if (!isValidate()) {
            return null;
        }
        int targetWidth = relativeSize > 0 ? Math.max(1, (int) (frameWidth * relativeSize)) : width;
        int targetHeight = relativeSize > 0 ? Math.max(1, targetWidth * bitmap.getHeight() / bitmap.getWidth()) : height;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        if (scaled == bitmap) {
            scaled = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        return scaled;
    }
}
