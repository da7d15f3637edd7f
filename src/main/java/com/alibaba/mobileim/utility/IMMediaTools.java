/*
 * Launches the system camera, the system image picker and the short-video recorder so that each
 * returns a result. Every launch first checks that external storage is mounted. Failures are
 * reported as toasts through IMNotificationUtils or as log warnings. Callers pass an Activity, a
 * Fragment or both, and the result comes back to onActivityResult with the given request code. A
 * separate helper reports whether any installed activity can handle an intent.
 */
package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import android.widget.Toast;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.sdk.android.R;

import java.io.File;
import java.util.List;

public class IMMediaTools {
    private static final String TAG = "IMMediaTools";

    /**
     * 启动照相
     *
     * @param activity
     * @param sdcardTempFile 照片在sdcard中的临时地址
     * @param requestCode    对应Activity的onActivityResult()中的requestCode
     */
    public static void startCameraActivity(Activity activity, Fragment fragment, File sdcardTempFile,
                                           int requestCode) {
        // The camera needs both mounted storage and a non-null temp file; the else branch shows a
        // different toast for each of the two failures.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && sdcardTempFile != null) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri uri = null;
                if(Build.VERSION.SDK_INT > 23){
                    ContentValues contentValue = new ContentValues(1);
                    contentValue.put(MediaStore.Images.Media.DATA, sdcardTempFile.getAbsolutePath());
                    // The Activity takes priority for the ContentResolver. If both arguments are
                    // null, the NullPointerException this causes is caught and logged below.
                    Activity host = activity != null ? activity : fragment.getActivity();
                    uri = host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValue);
                }else{
                    uri = Uri.fromFile(sdcardTempFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // When a fragment is given, the camera starts from the fragment's host Activity,
                // not from the fragment. The result therefore reaches that Activity's
                // onActivityResult rather than the fragment's.
                if(fragment != null) {
                    if(fragment.getActivity() != null)
                        fragment.getActivity().startActivityForResult(intent, requestCode);
                } else {
                    if(activity != null)
                        activity.startActivityForResult(intent, requestCode);
                }
            } catch (ActivityNotFoundException e) {
                WxLog.w(TAG, "startCameraActivity", e);
            } catch (IllegalStateException ex) {
                WxLog.w(TAG, "startCameraActivity", ex);
            } catch (IllegalArgumentException e) {
                // MediaStore insertion can throw this when storage is not usable, so it is
                // reported as the SD-card-unavailable toast instead of being logged.
                Toast.makeText(activity, "SD卡暂不可用,请检查手机是否在用USB连接电脑", Toast.LENGTH_SHORT).show();
            }catch (NullPointerException e) {
                WxLog.w(TAG, "startCameraActivity", e);
            }
        } else {
            if (sdcardTempFile == null) {
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_start_camera_error, activity);
            } else {
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_camera_fail, activity);
            }
        }
    }

    /**
     * 启动打开相册
     *
     * @param activity
     * @param requestCode 对应Activity的onActivityResult()中的requestCode
     */
    public static void startAlbumActivity(Activity activity,Fragment fragment, int requestCode) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Unlike the camera path, the fragment itself starts the picker, so the fragment's
                // own onActivityResult receives the image. With a null fragment, activity must be
                // non-null.
                if(fragment != null)
                    fragment.startActivityForResult(intent, requestCode);
                else
                    activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                WxLog.w(TAG, "startAlbumActivity", e);
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_cannot_launch_album, activity);
            }catch (SecurityException e) {
                e.printStackTrace();
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_cannot_launch_album, activity);
            }
        } else {
            IMNotificationUtils.getInstance().showToast(R.string.aliwx_insert_sdcard, activity);
        }
    }

    /**
     * 启动打开小视频拍摄页面
     *
     * @param activity
     * @param requestCode 对应Activity的onActivityResult()中的requestCode
     */
    public static void startShortVideoActivity(Activity activity,Fragment fragment, int requestCode,int situationType,String quality, int maxDuration, int minDuration) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                // Recording setup is delegated. A missing target activity or a permission denial
                // that it throws becomes a "cannot launch video" toast.
                ShortVideoKitProcesser.showRecordShortVideo(activity,fragment,requestCode,situationType,quality,maxDuration,minDuration);
            } catch (ActivityNotFoundException e) {
                WxLog.w(TAG, e);
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_cannot_launch_video, activity);
            }catch (SecurityException e) {
                e.printStackTrace();
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_cannot_launch_video, activity);
            }
        } else {
            IMNotificationUtils.getInstance().showToast(R.string.aliwx_insert_sdcard, activity);
        }
    }

    /**
     * Returns true when at least one activity resolves the intent; flags 0 means no extra
     * resolution filters.
     */
    public static boolean hasIntentHandler(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
        return apps.size() > 0;
    }


}
