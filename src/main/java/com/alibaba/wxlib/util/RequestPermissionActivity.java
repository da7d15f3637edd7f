/*
 * Activity that asks for permissions and then finishes itself. When the "permission" extra equals
 * MANAGER_OVERLAY_CODE, it opens the system overlay-permission page for this package. Otherwise it
 * requests only whichever of storage-write and phone-state is not yet granted, and finishes at
 * once if none is missing or the device is below M. The overlay page's answer arrives in
 * onActivityResult and is routed through onRequestPermissionsResult. That method reports to the
 * callback held by RequestPermissionUtil and then finishes.
 */
package com.alibaba.wxlib.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;

import com.alibaba.wxlib.log.BaseLog;

import java.util.ArrayList;
import java.util.List;

/** marshmallow 动态获取权限工具类 */
@TargetApi(Build.VERSION_CODES.M)
public class RequestPermissionActivity extends Activity {

    private static final String TAG = "RequestPermissionActivity";
    private static final String PERMISSION = "permission";

    private static final int REQUEST_PERMISSIONS = 1;//请求读写sd卡和获取手机信息
    private static final int WRITE_STORAGE_CODE = 2;
    private static final int READ_PHONE_STATE_CODE = 3;
    /**
     * Serves both as the intent-extra value that selects the overlay flow and as the request code
     * for startActivityForResult, so the settings result comes back carrying it.
     */
    private static final int MANAGER_OVERLAY_CODE = 4;//请求显示悬浮窗
    private static final int RECORD_AUDIO_CODE = 5;

    /**
     * Public static flag. This class only sets it, to true, in onDestroy.
     */
    public static boolean isFinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BaseLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra reads as 0, which selects the runtime-permission flow.
        if (intent != null && intent.getIntExtra(PERMISSION, 0) == MANAGER_OVERLAY_CODE) {
            requestOverlayPermission();
        } else {
            requestPermission();
        }
    }

    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int writeSDCardPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPhoneStatePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            List<String> permissions = new ArrayList<String>();

            if (writeSDCardPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (readPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            // Runtime results return with REQUEST_PERMISSIONS, which onRequestPermissionsResult
            // only logs before finishing.
            if (permissions.size() > 0) {
                String[] params = permissions.toArray(new String[permissions.size()]);
                ActivityCompat.requestPermissions(RequestPermissionActivity.this, params, REQUEST_PERMISSIONS);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void requestOverlayPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, MANAGER_OVERLAY_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BaseLog.d(TAG, "onRequestPermissionsResult, requestCode = " + requestCode);
        if (grantResults != null && grantResults.length > 0) {
            BaseLog.d(TAG, "grantResult = " + grantResults[0]);
        }

        // Only the overlay code reaches the callback. Getting it also clears it, so a stored
        // callback is answered once: error 0 if overlays are still disallowed, success otherwise.
        if (requestCode == MANAGER_OVERLAY_CODE) {
            IWxCallback callback = RequestPermissionUtil.getAndClearCallback();
            if (callback != null) {
                if (!Settings.canDrawOverlays(this)) {
                    callback.onError(0, "悬浮窗功能被禁止");
                } else {
                    callback.onSuccess();
                }
            }
        }

        // The activity finishes after every result, whatever the request code or outcome.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay settings page answers here; its result is handled as a permission result is.
        onRequestPermissionsResult(requestCode, new String[0], new int[0]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFinish = true;
        BaseLog.d(TAG, "onDestroy");
    }
}
