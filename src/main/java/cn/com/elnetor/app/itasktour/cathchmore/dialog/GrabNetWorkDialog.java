/*
 * Shows a non-cancelable, centred warning that GPS uploads are failing and the player will be out
 * after a set number of seconds, with an animated trailing-dot indicator. The seconds value is
 * copied from GrabTraceActivity.outLineTime when the dialog is built, so the text does not follow
 * later changes. initViews starts the dot animator, dismiss cancels it and onStart restarts it
 * when it is not running.
 */
package cn.com.elnetor.app.itasktour.cathchmore.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;

/**
 * 网络异常提示弹窗
 */

public class GrabNetWorkDialog extends Dialog {


    private Context mContext;
    private ImageView checkIv;
    private TextView checkTextTv;
    private TextView count_down_tv;
    private RelativeLayout checkRl;

    private String[] dotText = {".", "..", "..."};
    private ValueAnimator valueAnimator;
    private int outLineTime = GrabTraceActivity.outLineTime;

    public GrabNetWorkDialog(Context context) {
        super(context, R.style.CustomeDialog); // 样式
        this.mContext = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.dialog_grab_net_work, null);
        setContentView(v);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        checkIv = v.findViewById(R.id.check_icon);
        checkTextTv = v.findViewById(R.id.check_text);
        count_down_tv = v.findViewById(R.id.count_down_tv);
        checkRl = v.findViewById(R.id.checkRl);
        checkIv.setImageResource(R.mipmap.bad_connection);
        checkTextTv.setText("GPS无法上传，请检查网络和相关设置，否则将在" + outLineTime + "秒后出局！");
        if (valueAnimator == null) {
            // ofInt(0, 3) over 1000 ms yields 0 to 3, and value % 3 maps 0 to ".", 1 to "..", 2 to
            // "..." and wraps 3 back to ".", so the dots cycle about once a second.
            valueAnimator = ValueAnimator.ofInt(0, 3).setDuration(1000);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    count_down_tv.setText(dotText[value % dotText.length]);
                }
            });
        }
        valueAnimator.start();
        Window window = this.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // 120 px side padding on the decor view narrows the full-width window.
        window.getDecorView().setPadding(120, 0, 120, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        // 消费点击事件，不做处理

        checkRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        valueAnimator.cancel();
    }

    @Override
    public void onBackPressed() {
        // The back key closes the dialog despite setCancelable(false); cancel ends in dismiss,
        // which stops the animator.
        cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animator on each later show, because dismiss cancelled it.
        if (!valueAnimator.isStarted()) {
            valueAnimator.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


}
