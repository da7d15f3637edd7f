/*
 * Shows a non-cancellable welcome card whose text and icon depend on the player's role and the
 * game mode. traceStyle 1 and 2 choose between the two role variants, and a mode type equal to
 * "zombie" (case-insensitive) chooses the infect variant over the rescue one. Any other traceStyle
 * leaves the layout's default text and icon. The window spans the screen width with 120-pixel side
 * padding, wraps its height and is centered.
 */
package cn.com.elnetor.app.itasktour.cathchmore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;

public class GrabTraceWelcomeDialog extends Dialog {
    private int traceStyle;
    private String tracePlayModelType;
    private Context mContext;
    private ImageView iconIv;
    private TextView textTv;

    public GrabTraceWelcomeDialog(Context context, int traceStyle, String tracePlayModelType) {
        super(context, R.style.CustomeDialog);
        mContext = context;
        this.traceStyle = traceStyle;
        this.tracePlayModelType = tracePlayModelType;
        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.trace_welcome_dialog, null);
        setContentView(contentView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        iconIv = contentView.findViewById(R.id.iconIv);
        textTv = contentView.findViewById(R.id.textTv);

        // For example, traceStyle 2 with "ZOMBIE" gets the infect-mode tracker text and icon,
        // while a null mode type falls through to the rescue variant, because equalsIgnoreCase
        // returns false for null.
        if (traceStyle == 1) {
            if ("zombie".equalsIgnoreCase(tracePlayModelType)) {
                textTv.setText(mContext.getString(R.string.grab_more_infect_mode_fugtive_welcome_text));
                iconIv.setImageResource(R.mipmap.infect_welcome_fugtive_icon);
            } else {
                textTv.setText(mContext.getString(R.string.grab_more_rescue_mode_fugtive_welcome_text));
                iconIv.setImageResource(R.mipmap.trace_detail_fugtive_icon);
            }
        } else if (traceStyle == 2) {
            if ("zombie".equalsIgnoreCase(tracePlayModelType)) {
                textTv.setText(mContext.getString(R.string.grab_more_infect_mode_tracker_welcome_text));
                iconIv.setImageResource(R.mipmap.infect_welcome_tracker_icon);
            } else {
                textTv.setText(mContext.getString(R.string.grab_more_rescue_mode_tracker_welcome_text));
                iconIv.setImageResource(R.mipmap.trace_detail_tracker_icon);
            }
        }


        // The layout is set after setContentView so the full-width, wrap-height size is the one
        // used; the padding keeps the card away from the screen edges.
        Window win = this.getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.getDecorView().setPadding(120, 0, 120, 0); //设置左右边距
        WindowManager.LayoutParams lp = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        win.setAttributes(lp);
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
