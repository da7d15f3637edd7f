/*
 * Shows a non-cancelable warning that GPS data cannot be uploaded, naming the seconds left before
 * the player is out, under an animated run of dots. The dot animator is created and started while
 * the views are built. onStart restarts it if it is not running, and dismiss cancels it, so it
 * runs only while the dialog is in use.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.animation.ValueAnimator;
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
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;

public class NetWorkDialog extends Dialog {

    private ImageView checkIv;
    private TextView checkTextTv;
    private TextView count_down_tv;
    private RelativeLayout checkRl;
    private ValueAnimator valueAnimator;
    private String[] dotText = {".", "..", "..."};
    /**
     * Copied from the static TraceActivity.outLineTime when the dialog is created; later changes
     * to it do not update the text.
     */
    private int outLineTime = TraceActivity.outLineTime;
    private Context mContext;

    public NetWorkDialog(Context context) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_net_work, null);
        setContentView(rootView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        checkIv = rootView.findViewById(R.id.check_icon);
        checkTextTv = rootView.findViewById(R.id.check_text);
        count_down_tv = rootView.findViewById(R.id.count_down_tv);
        checkRl = rootView.findViewById(R.id.checkRl);
        checkIv.setImageResource(R.mipmap.bad_connection);
        checkTextTv.setText("GPS无法上传，请检查网络和相关设置，否则将在" + outLineTime + "秒后出局！");
        if (valueAnimator == null) {
            // Animates integers 0 to 3 over one second, repeating forever. The modulo maps 3 back
            // to index 0, so the text cycles ".", "..", "...", ".".
            valueAnimator = ValueAnimator.ofInt(0, 3).setDuration(1000);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentIndex = (int) animation.getAnimatedValue();
                    count_down_tv.setText(dotText[(currentIndex % dotText.length)]);
                }
            });

        }
        valueAnimator.start();

        Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 120 px of padding on each side narrows the content of the full-width window.
        win.getDecorView().setPadding(120, 0, 120, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        win.setAttributes(lp);

        // The empty listener makes the box clickable, so taps on it do nothing else.
        checkRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void dismiss() {

        super.dismiss();
        // Stops the endless repeat; onStart starts it again if the dialog is shown later.
        valueAnimator.cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!valueAnimator.isStarted()) {
            valueAnimator.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog despite setCancelable(false).
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
