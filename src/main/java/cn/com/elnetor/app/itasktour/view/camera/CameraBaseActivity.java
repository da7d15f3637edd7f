/*
 * Base activity that registers each instance with CameraManager.getInst() in onCreate and removes
 * it in onDestroy. It also offers one lazily built wait dialog: showWaitDialog reuses that dialog
 * until hideWaitDialog releases it.
 */
package cn.com.elnetor.app.itasktour.view.camera;

import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import cn.com.elnetor.app.itasktour.view.dialog.DialogHelper;

/**
 *
 * 拍照界面的基类
 */
public class CameraBaseActivity extends AppCompatActivity {

    // 等待Dialog
    private ProgressDialog mWaitDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);

        CameraManager.getInst().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super .onDestroy();

        CameraManager.getInst().removeActivity(this);
    }

    protected ProgressDialog showWaitDialog(@StringRes int messageId) {
        if (mWaitDialog == null) {
            // A messageId of 0 or below builds a dialog with no text. The message is fixed when
            // the dialog is first created, so a later call with another id only shows the existing
            // dialog again.
            if (messageId <= 0) {
                mWaitDialog = DialogHelper.getProgressDialog(this, true);
            } else {
                String message = getResources().getString(messageId);
                mWaitDialog = DialogHelper.getProgressDialog(this, message,
                        true);
            }

        }
        mWaitDialog.show();
        return mWaitDialog;
    }

    protected void hideWaitDialog() {
        if (mWaitDialog != null) {
            ProgressDialog dialog = mWaitDialog;
            // The field is cleared before cancel, so even if cancel throws, the next show builds a
            // fresh dialog.
            mWaitDialog = null;
            try {
                dialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
