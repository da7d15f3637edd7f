/*
 * Declares a GIF decoder that steps through frames, reports the frame index, frame count, next
 * delay and byte size, renders the next frame as a nullable Bitmap, and exposes its data as a
 * ByteBuffer.
 */
package app.gif;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

public interface GifDecoder {

  int getNextDelay();

  int getCurrentFrameIndex();

  void clear();

  void advance();

  void resetFrameIndex();

  int getFrameCount();

  @Nullable
  Bitmap getNextFrame();

  int getByteSize();

  @NonNull
  ByteBuffer getData();

  void setDefaultBitmapConfig(@NonNull Bitmap.Config format);

  /**
   * Pairs each obtain method with a release method for bitmaps, int arrays and byte arrays.
   */
  interface BitmapProvider {
    @NonNull Bitmap obtainBitmap(int width, int height, @NonNull Bitmap.Config config);

    @NonNull int[] obtainIntArray(int size);

    void releaseByteArray(@NonNull byte[] bytes);

    @NonNull byte[] obtainByteArray(int size);

    void releaseIntArray(@NonNull int[] array);

    void releaseBitmap(@NonNull Bitmap bitmap);
  }
}
