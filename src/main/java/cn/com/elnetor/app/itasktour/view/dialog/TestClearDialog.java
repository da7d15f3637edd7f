/*
 * Shows test_clear_layout as a centred dialog that outside taps cannot close. It closes only
 * through the back key, which onBackPressed turns into cancel(), or through a dismiss call.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;

public class TestClearDialog extends Dialog {

    private Activity mActivity;

    public TestClearDialog(@NonNull Activity activity) {
        super(activity, R.style.CustomeDialog);
        this.mActivity = activity;
        initViews();
    }


    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.test_clear_layout, null);
        setContentView(view);
        // With cancelable set to false, the default back handling would do nothing; that is why
        // onBackPressed calls cancel() itself.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(attributes);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        cancel();
    }
}
