/*
 * Shows a modal message with caller-supplied text and one button that dismisses it; the
 * constructor inflates, binds and sizes everything, so the dialog can be shown right after it is
 * built.
 */
package cn.com.elnetor.app.itasktour.spotdetector;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;

public class SpotCanNotDeleteDialog extends Dialog {

    private Context mContext;
    private TextView sureTv;
    private TextView textTv;

    public SpotCanNotDeleteDialog(Context context, String text) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        initViews(text);
    }

    private void initViews(String text) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.spot_can_not_delete_layout, null);
        setContentView(view);
        // Outside taps never close it; the back key still does, because onBackPressed below calls
        // cancel() without checking the cancelable flag.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        sureTv = view.findViewById(R.id.sureTv);
        textTv = view.findViewById(R.id.text);
        textTv.setText(text);

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Window window = getWindow();
        // The window is full width with 120 raw pixels of decor padding on each side, so the
        // content width is the window width minus 240 pixels, e.g. 840 in a 1080-pixel-wide
        // window.
        window.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        window.getDecorView().setPadding(120, 0, 120, 0);
        WindowManager.LayoutParams attrs = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(attrs);
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
