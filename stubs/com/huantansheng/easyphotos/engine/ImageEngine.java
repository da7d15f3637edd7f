// Stand-in for EasyPhotos (com.huantansheng.easyphotos): the image loader the album draws with.
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView);

    Bitmap loadBitmap(Context context, String url, int width, int height) throws Exception;

    void loadAsBitmap(Context context, String url, ImageView imageView);

    void loadDrawable(Context context, String url, ImageView imageView);
}
