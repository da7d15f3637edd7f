/*
 * Acts as the network ApiCallback for the app's fragments. A bad network shows a toast, and a
 * success or error dismisses the loading popup if it is showing. The popup is only obtained in
 * onRequest, and only for the two trace-use-equip endpoints, so no other request gets one here.
 */
package cn.com.elnetor.app.itasktour.mainfrag;

import androidx.fragment.app.Fragment;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.dialog.DialogHelper;

import com.lxj.xpopup.impl.LoadingPopupView;

import app.net.ApiCallback;

public abstract class BaseFragment extends Fragment implements ApiCallback {
    protected LoadingPopupView loadingPopup;

    @Override
    public void onBadNetwork(String url) {
        ToastUtil.show(getString(R.string.network_bad));
    }

    @Override
    public void onError(String url, String error, int errorCode) {
        if (loadingPopup != null && loadingPopup.isShow())
            loadingPopup.dismiss();
    }

    @Override
    public void onRequest(String url, boolean showProgress, boolean showHttpDialog) {
        // Only URLs starting with one of these two prefixes get a loading dialog, which the field
        // keeps until onSuccess or onError dismisses it.
        if (url.startsWith("api/mobile/trace-use-equip") || url.startsWith("api/mobile/manyFugitives/trace-use-equip")) {
            loadingPopup = DialogHelper.getInstance().getLoadingDialog(getContext());
        }
    }

    @Override
    public void onSuccess(String url, String result, int totalNum) {
        if (loadingPopup != null && loadingPopup.isShow())
            loadingPopup.dismiss();
    }
}
