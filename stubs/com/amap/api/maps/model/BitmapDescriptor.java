// Stand-in for the AMap SDK's BitmapDescriptor: holds the bitmap of a marker icon.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
