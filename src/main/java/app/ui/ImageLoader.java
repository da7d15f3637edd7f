/*
 * Adapts Glide to the photo picker's ImageEngine interface as a lazily created singleton, and each
 * method starts a Glide request bound to the given Context.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class ImageLoader implements ImageEngine {

  private ImageLoader() {

  }

  private static ImageLoader instance;

  /**
   * The lock is taken only while instance is still null, so later calls skip synchronisation.
   */
  public static ImageLoader getInstance() {
    if (instance == null) {
      synchronized (ImageLoader.class) {
        if (instance == null) {
          instance = new ImageLoader();
        }
      }
    }
    return instance;
  }

  @Override
  public void loadImage(Context mContext, String url, ImageView imageView) {
    Glide.with(mContext)
        .load(url)
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(imageView);
  }

  @Override
  public Bitmap loadBitmap(Context mContext, String url, int width, int height) throws Exception {
    // get() blocks until the bitmap at the requested size is ready and throws on failure, so this
    // must run off the main thread.
    return Glide.with(mContext).asBitmap()
        .load(url)
        .submit(width, height)
        .get();
  }

  @Override
  public void loadAsBitmap(Context mContext, String url, ImageView imageView) {
    Glide.with(mContext)
        .asBitmap()
        .load(url)
        .into(imageView);
  }

  @Override
  public void loadDrawable(Context mContext, String url, ImageView imageView) {
    // Decodes the URL as a GIF, so an animated image plays in the view, with a cross-fade on load.
    Glide.with(mContext)
        .asGif()
        .load(url)
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(imageView);
  }
}
