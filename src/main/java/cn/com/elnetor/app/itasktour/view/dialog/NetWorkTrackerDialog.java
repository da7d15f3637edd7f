/*
 * Shows a non-cancelable network-disconnected notice with a reconnect box. Tapping the box only
 * notifies the optional listener and leaves the dialog open, so closing is up to the caller or the
 * back key.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;

public class NetWorkTrackerDialog extends Dialog {

    private ImageView checkIv;
    private TextView checkTextTv;
    private TextView aa;
    private RelativeLayout checkRl;
    private Context mContext;
    /**
     * May be null; the tap handler checks it.
     */
    private OnCheckNetListener listener;

    public NetWorkTrackerDialog(Context context,NetWorkTrackerDialog.OnCheckNetListener listener) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tracker_net_work, null);
        setContentView(rootView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        checkIv = rootView.findViewById(R.id.check_icon);
        checkTextTv = rootView.findViewById(R.id.check_text);
        checkRl = rootView.findViewById(R.id.checkRl);
        aa = rootView.findViewById(R.id.aa);
        checkIv.setImageResource(R.mipmap.bad_connection);
        checkTextTv.setText("检测到网络断开...");
        // The message and button texts are set in code, replacing those in the layout.
        aa.setText("重连");


        Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A centred, full-width window, narrowed by 120 px of padding on each side.
        win.getDecorView().setPadding(120, 0, 120, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        win.setAttributes(lp);

        checkRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.OnCheckNetClick();
            }
        });
    }

    @Override
    public void dismiss() {

        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Calls cancel() directly, so back closes the dialog despite setCancelable(false).
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fired on every tap of the reconnect box.
     */
    public interface OnCheckNetListener{
        void OnCheckNetClick();
    }
}
