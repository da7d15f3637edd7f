/*
 * Handles the permission result requested by TripLoadCallback for a trip whose visible flag is 0.
 * Once every location and storage permission is granted, it creates a team named with the
 * test-team message and the user's first name, using the fragment's createdType. The reply then
 * goes to JoinFragment.onSuccess. A partial grant does nothing, and a denial shows the app's
 * refusal dialog.
 */
package cn.com.elnetor.app.itasktour.mainfrag;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.view.PopupUtils;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

import app.net.HttpRequestHelper;

class ScanPermissionCallback implements OnPermissionCallback {
    final TripLoadCallback tripLoadCallback;

    ScanPermissionCallback(TripLoadCallback tripLoadCallback) {
        this.tripLoadCallback = tripLoadCallback;
    }

    @Override
    public void onGranted(List<String> granted, boolean all) {
        // Nothing happens unless every requested permission was granted.
        if (!all) {
            return;
        }
        String tips = tripLoadCallback.joinFragment.getString(R.string.team_auto_create_test_team_msg,
                UserInfoBean.getMyInfo().getFirstName());
        // The team name always uses the test-team message, whatever createdType is passed along
        // with it.
        HttpRequestHelper.getInstance().createTeam(tips, tripLoadCallback.joinFragment.trip, null,
                "测试", tripLoadCallback.joinFragment.createdType, tripLoadCallback.joinFragment);
    }

    @Override
    public void onDenied(List<String> denied, boolean never) {
        OnPermissionCallback.super.onDenied(denied, never);
        PopupUtils.showPermissionRefuseDialog(tripLoadCallback.joinFragment.getActivity(), denied, never);
    }
}
