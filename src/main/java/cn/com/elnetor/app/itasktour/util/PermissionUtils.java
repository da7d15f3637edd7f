/*
 * Requests the app's runtime permissions one at a time and answers each result with a callback or
 * an explanatory popup. requestPermission takes an index into PERMISSIONS that also serves as the
 * request code. The activity must therefore pass its onRequestPermissionsResult data back into
 * this class's method along with that code. Granted permissions reach the PermissionCallback.
 * Denied ones open a popup whose single visible button either asks again or opens the app's system
 * settings page. Request code 100 is handled separately, as a batch result covering several
 * permissions.
 */
package cn.com.elnetor.app.itasktour.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.view.PopupUtils;

import com.lxj.xpopup.core.BasePopupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtils {

    private static final String TAG = "m1";


    /**
     * The order matters because each index is a request code, and the same index picks the label
     * in R.array.permissions. That array must list these seven permissions in the same order. For
     * example, requestCode 2 asks for CAMERA.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Builds the message by joining one string per recognised permission, with no separator. The
     * first matching branch wins, and the storage permissions add nothing. READ_PHONE_STATE and
     * ACCESS_COARSE_LOCATION share one string, so denying both adds it twice. An empty list gives
     * an empty message.
     */
    private static String buildPermissionMessage(List<String> permissions, Activity activity) {
        String msg = "";

        for (String permission : permissions) {
            if (permission.contains("RECORD_AUDIO")) {
                msg += activity.getResources().getString(R.string.permission_single_record_audio);
            } else if (permission.contains("CAMERA")) {
                msg += activity.getResources().getString(R.string.permission_single_camera);
            } else if (permission.contains("ACCESS_FINE_LOCATION")) {
                msg += activity.getResources().getString(R.string.permission_single_location);
            } else if (permission.contains("READ_PHONE_STATE") || permission.contains("ACCESS_COARSE_LOCATION")) {
                msg += activity.getResources().getString(R.string.permission_single_permission_read_phone_state_hint);
            }
        }
        return msg;
    }

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);
    }


    /**
     * Hides the left button. The right button dismisses the popup and opens this app's details
     * page in system settings.
     */
    private static void showPermissionDialog(Activity activity, String msg) {
        BasePopupView popupView;
        popupView = PopupUtils.showContentCopyBtn(activity, activity.getResources().getString(R.string.permission_not_permission),
                msg, 165, 68);
        TextView tv_right;
        TextView tv_left;

        tv_left = popupView.findViewById(R.id.tv_left);
        tv_right = popupView.findViewById(R.id.tv_right);
        tv_left.setVisibility(View.GONE);
        tv_right.setText(activity.getResources().getString(R.string.msg_app_to_set_permission));
        tv_right.setOnClickListener(v -> {
            openAppSettings(popupView, activity, v);
        });
    }

    /**
     * Handles the batch result reported under code 100, reading permissions and grantResults as
     * parallel arrays. If every entry is granted, it shows a toast and calls the callback with
     * 100. Otherwise it passes the denied permissions to buildPermissionMessage and shows the
     * result in the settings popup.
     */
    private static void handlePermissionResult(Activity activity, String[] permissions, int[] grantResults,
                                               PermissionCallback callback) {
        String msg;
        if (activity == null) {
            return;
        }

        Log.d(TAG, "onRequestPermissionsResult permissions length:" + permissions.length);
        // Empty arrays mean the request was interrupted, so nothing was granted.
        if (grantResults.length == 0) {
            return;
        }
        Map<String, Integer> perms = new HashMap<String, Integer>();
        ArrayList<String> notGrantedPermissions = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            Log.d(TAG, "permissions: [i]:" + i + ", permissions[i]" + permissions[i] + ",grantResults[i]:" + grantResults[i]);
            perms.put(permissions[i], grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(permissions[i]);
            }
        }
        if (notGrantedPermissions.size() == 0) {
            ToastUtil.show(com.blankj.utilcode.util.StringUtils.getString(R.string.all_permission_got));
            callback.onPermissionGranted(100);
        } else {

            String[] stringArray = activity.getResources().getStringArray(R.array.permissions);
            msg = buildPermissionMessage(notGrantedPermissions, activity);

            showPermissionDialog(activity, msg);
        }
    }

    /**
     * Dismisses the popup before asking again. The answer arrives through
     * onRequestPermissionsResult with the same requestCode.
     */
    private static void requestPermissionAgain(BasePopupView popupView, Activity activity, String permission, int requestCode, View v) {
        popupView.dismiss();
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        Log.d(TAG, "showMessageOKCancel requestPermissions:" + permission);
    }

    private static void openAppSettings(BasePopupView popupView, Activity activity, View v) {
        popupView.dismiss();

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
//下面这种方案是直接跳转到当前应用的设置界面。
        Log.d(TAG, "getPackageName(): " + ((Activity) activity).getPackageName());
        Uri uri = Uri.fromParts("package", ((Activity) activity).getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Checks one permission. If it is already granted, cb is called at once, and cb may be null
     * here. Otherwise the method shows the rationale popup when the system says an explanation is
     * due, or asks the system directly. A code outside 0..6 is logged and ignored. A
     * RuntimeException from the check shows a toast and stops the method.
     */
    public static void requestPermission(Activity context, int requestCode, PermissionCallback cb) {
        if (context == null) {
            return;
        }

        Log.i(TAG, "requestPermission requestCode:" + requestCode);
        if (requestCode < 0 || requestCode >= PERMISSIONS.length) {
            Log.w(TAG, "requestPermission illegal requestCode:" + requestCode);
            return;
        }

        String permission = PERMISSIONS[requestCode];


        int result;
        try {
            result = ContextCompat.checkSelfPermission(context, permission);
        } catch (RuntimeException e) {
            ToastUtil.show("please open this permission");
            Log.e(TAG, "RuntimeException:" + e.getMessage());
            return;
        }

        if (result != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
            // This is true after an earlier denial that the user did not make permanent. The real
            // request is then made only from the popup's button.
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                Log.i(TAG, "requestPermission shouldShowRequestPermissionRationale");


                showRationaleDialog(context, requestCode, permission);

            } else {
                Log.d(TAG, "requestCameraPermission else");
                ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
            }
        } else {

            Log.d(TAG, "ActivityCompat.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
            if (cb != null)
                cb.onPermissionGranted(requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity context, int requestCode,
                                                  @NonNull String[] permissions,
                                                  @NonNull int[] grantResults, PermissionCallback cb) {

        if (context == null) {
            return;
        }

        Log.d(TAG, "requestPermissionsResult requestCode:" + requestCode);
        // Code 100 is tested before the range check because it lies outside 0..6 and would
        // otherwise be rejected as illegal.
        if (requestCode == 100) {
            handlePermissionResult(context, permissions, grantResults, cb);
            return;
        }
        if (requestCode < 0 || requestCode >= PERMISSIONS.length) {
            Log.w(TAG, "requestPermissionsResult illegal requestCode:" + requestCode);
            ToastUtil.show("illegal requestCode:" + requestCode);
            return;
        }

        Log.i(TAG, "onRequestPermissionsResult requestCode:" + requestCode + ",permissions:" + permissions.toString()
                + ",grantResults:" + grantResults.toString() + ",length:" + grantResults.length);


        // Only a result with exactly one granted entry counts as success. An empty array or a
        // denial opens the settings popup, labelled with this code's entry in R.array.permissions.
        if (grantResults.length == 1 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "onRequestPermissionsResult PERMISSION_GRANTED");
            cb.onPermissionGranted(requestCode);
        } else {
            Log.i(TAG, "onRequestPermissionsResult PERMISSION NOT GRANTED");
            showPermissionDialog(context, "Result" + context.getResources().getStringArray(R.array.permissions)[requestCode]);
        }
    }

    /**
     * The right button shows the settings label, but its click sends the system request again for
     * the same permission and code.
     */
    private static void showRationaleDialog(Activity context, int requestCode, String permission) {
        String[] stringArray = context.getResources().getStringArray(R.array.permissions);


        BasePopupView popupView;
        popupView = PopupUtils.showContentCopyBtn(context, context.getResources().getString(R.string.permission_not_permission),
                "Rationale: " + stringArray[requestCode], 165, 68);
        TextView tv_right;
        TextView tv_left;

        tv_left = popupView.findViewById(R.id.tv_left);
        tv_right = popupView.findViewById(R.id.tv_right);
        tv_left.setVisibility(View.GONE);
        tv_right.setText(context.getResources().getString(R.string.msg_app_to_set_permission));
        tv_right.setOnClickListener(v -> {
            requestPermissionAgain(popupView, context, permission, requestCode, v);
        });
    }
}
