/*
 * Takes one photo with a camera app and delivers it as a file Uri in the app's cache. start finds
 * or adds a headless CameraFragment under a fixed tag and hands it the crop options and the
 * listener. The fragment creates an empty MediaStore record, asks the camera to write into it and
 * waits for onActivityResult. It then reads the full image, or falls back to the thumbnail. Next
 * it centre-crops and scales the image as the options say, saves it as PNG for circles and JPEG
 * otherwise, and always deletes the MediaStore record. Every outcome reaches the listener exactly
 * once, as success, cancel or failure.
 */
package com.itasktour.takephoto.manager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import crop.CropOptions;
import exception.TakeException;
import listener.TakeResultListener;

/**
 * 调起相机拍一张照片，按 CropOptions 裁剪缩放后存到应用缓存目录（圆形存 PNG，其余 JPEG），以 file:// Uri 交给监听。
 * 照片先由相机写入媒体库的一条临时记录，处理完即删除。
 */
public class TakePhotoManager {

    /**
     * The fixed tag lets repeated start calls on one Activity reuse the same fragment.
     */
    private static final String TAG = "take_photo_fragment";

    private final FragmentActivity activity;
    /**
     * null means the photo is saved uncropped at its full decoded size.
     */
    private CropOptions cropOptions;

    private TakePhotoManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public static TakePhotoManager with(FragmentActivity activity) {
        return new TakePhotoManager(activity);
    }

    public static TakePhotoManager of(FragmentActivity activity) {
        return with(activity);
    }

    /**
     * 照片来源为相机。
     */
    public TakePhotoManager openCamera() {
        return this;
    }

    public TakePhotoManager camera() {
        return openCamera();
    }

    public TakePhotoManager fromCamera() {
        return openCamera();
    }

    public TakePhotoManager setCropOptions(CropOptions cropOptions) {
        this.cropOptions = cropOptions;
        return this;
    }

    public void start(TakeResultListener listener) {
        FragmentManager fm = activity.getSupportFragmentManager();
        CameraFragment fragment = (CameraFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new CameraFragment();
            // The fragment is committed synchronously so that take can use requireContext right
            // away.
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        // A second start before the first result replaces the options and listener held by the
        // fragment.
        fragment.take(cropOptions, listener);
    }

    /**
     * 无界面的 Fragment，代宿主页面接收相机的返回。
     */
    public static class CameraFragment extends Fragment {

        private static final int REQUEST_CAMERA = 0x7A1;

        private CropOptions options;
        private TakeResultListener listener;
        private Uri captureUri;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The instance is retained so that captureUri and listener survive a configuration
            // change while the camera app is in front.
            setRetainInstance(true);
        }

        void take(CropOptions options, TakeResultListener listener) {
            this.options = options;
            this.listener = listener;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "take_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            try {
                // If the insert fails, captureUri stays null and the camera is not given
                // EXTRA_OUTPUT, so only its thumbnail can be used.
                captureUri = requireContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (RuntimeException e) {
                captureUri = null;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (captureUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            }
            if (intent.resolveActivity(requireContext().getPackageManager()) == null) {
                // The empty MediaStore record is removed before reporting, because no camera will
                // ever fill it.
                cleanUp();
                listener.takeFailure(new TakeException("no camera app"));
                return;
            }
            startActivityForResult(intent, REQUEST_CAMERA);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A null listener means this result was already handled, so a repeated delivery is
            // ignored.
            if (requestCode != REQUEST_CAMERA || listener == null) {
                return;
            }
            TakeResultListener l = listener;
            // The listener is cleared before any callback so that this result is delivered only
            // once.
            listener = null;
            if (resultCode != Activity.RESULT_OK) {
                cleanUp();
                l.takeCancel();
                return;
            }
            try {
                Bitmap photo = readPhoto(data);
                if (photo == null) {
                    throw new TakeException("no photo");
                }
                Bitmap result = crop(photo, options);
                // 圆形裁剪的四角透明，JPEG 没有透明通道，存成 PNG
                boolean round = options != null && options.isCrop() && options.isCircle();
                File out = new File(requireContext().getCacheDir(), "take_photo_" + System.currentTimeMillis() + (round ? ".png" : ".jpg"));
                try (OutputStream os = new FileOutputStream(out)) {
                    // The quality value of 90 affects JPEG only, since PNG output is lossless.
                    result.compress(round ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
                }
                l.takeSuccess(Collections.singletonList(Uri.fromFile(out)));
            } catch (IOException e) {
                l.takeFailure(new TakeException("save photo failed", e));
            } catch (TakeException e) {
                l.takeFailure(e);
            } finally {
                // The MediaStore record is deleted on every path, while the saved cache file stays
                // for the listener.
                cleanUp();
            }
        }

        private Bitmap readPhoto(Intent data) throws IOException {
            // The full-size image the camera wrote to captureUri is preferred. If it is empty or
            // cannot be decoded, the code falls through to the thumbnail.
            if (captureUri != null) {
                try (InputStream in = requireContext().getContentResolver().openInputStream(captureUri)) {
                    if (in != null) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap != null) {
                            return bitmap;
                        }
                    }
                }
            }
            // 相机没有写入指定位置时，用它返回的缩略图
            Object thumb = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
            return thumb instanceof Bitmap ? (Bitmap) thumb : null;
        }

        private void cleanUp() {
            if (captureUri != null) {
                try {
                    requireContext().getContentResolver().delete(captureUri, null, null);
                } catch (RuntimeException ignored) {
                }
                captureUri = null;
            }
        }

        private static Bitmap crop(Bitmap src, CropOptions options) {
            // Without crop options, the decoded photo is returned at its own size.
            if (options == null || !options.isCrop()) {
                return src;
            }
            int w = src.getWidth();
            int h = src.getHeight();
            // The target ratio is aspectX/aspectY when both are positive, otherwise the photo's
            // own ratio, which keeps the whole frame.
            float ratio = options.getAspectX() > 0 && options.getAspectY() > 0
                    ? options.getAspectX() / (float) options.getAspectY() : w / (float) h;
            int cw = w;
            int ch = Math.round(w / ratio);
            // The crop starts at full width and switches to full height if that would be too tall.
            // For a 4000×3000 photo at 1:1, ch = 4000 > 3000, so the crop is 3000×3000 from
            // (500,0).
            if (ch > h) {
                ch = h;
                cw = Math.round(h * ratio);
            }
            Rect from = new Rect((w - cw) / 2, (h - ch) / 2, (w - cw) / 2 + cw, (h - ch) / 2 + ch);
            // A zero or negative output size keeps the crop's size in that direction.
            int outW = options.getOutputX() > 0 ? options.getOutputX() : cw;
            int outH = options.getOutputY() > 0 ? options.getOutputY() : ch;
            Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            if (options.isCircle()) {
                Path circle = new Path();
                // The oval fills the whole output, so it is a circle only when outW equals outH.
                circle.addOval(new RectF(0, 0, outW, outH), Path.Direction.CW);
                canvas.clipPath(circle);
            }
            canvas.drawBitmap(src, from, new Rect(0, 0, outW, outH), paint);
            return out;
        }
    }
}
