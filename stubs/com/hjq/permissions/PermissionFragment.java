// Stand-in for XXPermissions (com.hjq.permissions): a window-less fragment that asks Android for the
// permissions and hands the answer to the interceptor (and so to the callback).
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public final class PermissionFragment extends Fragment {
    private static final int REQUEST_CODE = 1025;
    private List<String> permissions;
    private OnPermissionInterceptor interceptor;
    private OnPermissionCallback callback;

    static void launch(Activity activity, List<String> permissions, OnPermissionInterceptor interceptor, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = new ArrayList<>(permissions);
        fragment.interceptor = interceptor;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, fragment.toString()).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (permissions != null && interceptor != null) {
            requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
        if (requestCode != REQUEST_CODE || interceptor == null) return;
        Activity activity = getActivity();
        OnPermissionInterceptor i = interceptor;
        interceptor = null;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int k = 0; k < names.length; k++) {
            if (grantResults[k] == PackageManager.PERMISSION_GRANTED) granted.add(names[k]);
            else denied.add(names[k]);
        }
        if (denied.isEmpty()) {
            i.grantedPermissionRequest(activity, permissions, granted, true, callback);
        } else {
            boolean never = true;
            for (String p : denied) {
                if (activity.shouldShowRequestPermissionRationale(p)) never = false;
            }
            i.deniedPermissionRequest(activity, permissions, denied, never, callback);
            if (!granted.isEmpty()) i.grantedPermissionRequest(activity, permissions, granted, false, callback);
        }
        i.finishPermissionRequest(activity, permissions, false, callback);
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
