/*
 * Shows a centred GPS tip dialog inflated from gps_tip_layout. Touches outside the dialog don't
 * close it, but the back key still cancels it. This class attaches no click listener to ok_btn.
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
import android.widget.Button;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;

public class GpsTipDialog extends Dialog {

    private Button ok_btn;
    private TextView check_text;
    private Activity mActivity;

    public GpsTipDialog(Activity activity) {
        super(activity, R.style.CustomeDialog);
        mActivity = activity;
        initViews();
    }

    private void initViews(){
        LayoutInflater inflater = LayoutInflater.from(
                getContext());
        View view = inflater.inflate(R.layout.gps_tip_layout,
                null);
        setContentView(view);
        // setCancelable(false) blocks the default back handling. The onBackPressed override calls
        // cancel() directly, so only outside touches are ignored.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        check_text = (TextView) view.findViewById(R.id.check_text);
        ok_btn = (Button) view.findViewById(R.id.ok_btn);
        // A null typeface resets check_text to the default typeface.
        check_text.setTypeface(null);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Writes the attributes back unchanged, so the only change to the window is centre
        // gravity.
        dialogWindow.setAttributes(lp);

    }



    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Calls cancel() directly, so the back key closes the dialog even though it is not
        // cancelable.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
