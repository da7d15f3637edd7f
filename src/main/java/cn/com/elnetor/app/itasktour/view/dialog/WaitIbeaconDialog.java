/*
 * Shows a cancelable waiting dialog that inflates dialog_wait_ibeacon. It centres the window and
 * sizes it to the full pixel width and height of the default display, so the layout covers the
 * whole screen.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.com.elnetor.app.itasktour.R;

public class WaitIbeaconDialog extends Dialog {
    public WaitIbeaconDialog(Context context) {
        super(context, R.style.CustomeDialog);
        setCancelable(true);
        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_wait_ibeacon, null);
        setContentView(contentView);
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        window.setGravity(Gravity.CENTER);
        // Takes the width and height from the default display in pixels. This makes the window as
        // large as the screen rather than wrapping its content.
        wl.width = windowManager.getDefaultDisplay().getWidth();
        wl.height = windowManager.getDefaultDisplay().getHeight();
        window.setAttributes(wl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onBackPressed() {
        // Back cancels the dialog, which also dismisses it.
        cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
