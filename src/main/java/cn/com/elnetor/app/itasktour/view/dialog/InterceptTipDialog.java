/*
 * Shows a fixed, non-cancelable tip near the top of the screen that plays sound effect 6 and
 * closes when its OK button is tapped.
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
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.SoundManager;

public class InterceptTipDialog extends Dialog {

    private Button ok_btn;
    private Activity mActivity;
    private TextView check_text;

    /**
     * Views and window placement are set up here, so the dialog is ready to show once constructed.
     */
    public InterceptTipDialog(Activity context) {
        super(context, R.style.CustomeDialog);
        this.mActivity = context;
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.intercept_tip_dialog, null);
        setContentView(rootView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        check_text = rootView.findViewById(R.id.check_text);
        ok_btn = rootView.findViewById(R.id.ok_btn);
        // Passing null resets the text to the default typeface.
        check_text.setTypeface(null);

        ok_btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance(mActivity).playSoundEffect(6);
                dismiss();
            }
        });

        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // With top-centre gravity, lp.y of 160 dp offsets the window down from the top edge, and
        // lp.x of 0 keeps it centred.
        win.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.x = DensityUtil.dp2px(getContext(), 0);
        lp.y = DensityUtil.dp2px(getContext(), 160);
        win.setAttributes(lp);

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Back still closes the dialog because cancel() is called directly, bypassing
     * setCancelable(false).
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
