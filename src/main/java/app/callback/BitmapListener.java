/*
 * Callback interface delivering a Bitmap, alone or with an output path.
 */
package app.callback;

import android.graphics.Bitmap;

public interface BitmapListener {

    void onBitmapReady(Bitmap bitmap);

    void onBitmapSaved(String outputPath, Bitmap bitmap);
}
