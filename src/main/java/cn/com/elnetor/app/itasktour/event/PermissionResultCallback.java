/*
 * Continues the go button after the permission request: checkAndStart runs only when every
 * requested permission is granted, and a denial shows the refusal dialog with the denied list.
 */
package cn.com.elnetor.app.itasktour.event;

import cn.com.elnetor.app.itasktour.view.PopupUtils;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

class PermissionResultCallback implements OnPermissionCallback{
    final EventDetailAty activity;

    PermissionResultCallback(EventDetailAty activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        if (!all) {
            return;
        }
        activity.checkAndStart();
    }
    @Override
    public void onDenied(List<String> denied, boolean never) {
        OnPermissionCallback.super.onDenied(denied,never);
        PopupUtils.showPermissionRefuseDialog(activity,denied,never);
    }
}
