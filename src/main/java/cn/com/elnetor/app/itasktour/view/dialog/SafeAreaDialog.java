/*
 * Tells the player the safe area has closed, with a sound and a 500 ms flip-in of the root layout,
 * both started from the constructor. Both ways out, the continue button and the back key, post
 * SafeAreaClosedEvent on the default EventBus before closing, so listeners hear of the closure
 * however the dialog ends.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.SafeAreaClosedEvent;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.SoundManager;

import org.greenrobot.eventbus.EventBus;

public class SafeAreaDialog extends Dialog {
    private Context mContext;
    private TextView check_text;

    private Button continueBtn;
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    private int style;
    private RelativeLayout rl_root;

    public SafeAreaDialog(Context context, int style) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        this.style = style;

        initViews();
    }


    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_safe_area, null);
        setContentView(view);
        setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        // These lookups go through the dialog, which works only after setContentView above has
        // installed the layout.
        rl_root = findViewById(R.id.rl_root);
        continueBtn = findViewById(R.id.continueBtn);
        check_text = findViewById(R.id.check_text);

        if (style == 1) {
            check_text.setText("安全区已关闭");
        } else {
            check_text.setText("安全区已关闭");
        }

        Window window = getWindow();

        // Width fills the screen and the decor view's 120-pixel side padding insets the content;
        // the padding is in raw pixels, so its visible width varies with screen density.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.getDecorView().setPadding(120, 0, 120, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        window.setAttributes(lp);

        //提示音
        SoundManager.getInstance(mContext).playSoundEffect(3);

        PropertyValuesHolder animator1 = PropertyValuesHolder.ofFloat("rotationY", -80f, 0f);//沿Y轴展开
        PropertyValuesHolder animator2 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder animator3 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        // The root layout unfolds from zero scale and an 80-degree turn about the Y axis to full
        // size over 500 ms.
        ObjectAnimator.ofPropertyValuesHolder(rl_root, animator1,animator2,animator3)
                .setDuration(500).start();

        continueBtn.setOnClickListener(
                v -> {
                    // 通知安全区已关闭
                    EventBus.getDefault().post(new SafeAreaClosedEvent());
                    dismiss();
                }
        );
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back also posts the event before cancel, so closing this way has the same effect on
        // listeners as the button, and calling cancel directly closes the dialog despite the
        // non-cancelable setting.
        EventBus.getDefault().post(new SafeAreaClosedEvent());
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
