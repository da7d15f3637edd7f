package com.qiniu.droid.rtc.model;

import android.graphics.Bitmap;

/**
 * An image sent in place of the camera's frames.
 */
public class QNImage {
    public final Bitmap bitmap;

    public QNImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
