/*
 * Announces either that a named item was unlocked or that a safe area opened, chosen by status,
 * then plays a sound and flips the root layout in, all from the constructor. Its only action is a
 * button that just dismisses. Unlike the safe-area-closed dialog, neither the button nor the back
 * key posts an event.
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

import androidx.appcompat.widget.AppCompatImageView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.SoundManager;

public class SafeAreaTipDialog extends Dialog {
    private Context mContext;
    private TextView text_info;

    private Button continueBtn;
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    private int status;
    private String name;
    private RelativeLayout rl_root;
    private AppCompatImageView avatar_icon;

    public SafeAreaTipDialog(Context context, int status,String name) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        this.status = status;
        this.name = name;

        initViews();
    }


    private void initViews() {
        //status 1解锁 2开启安全区
        View view = LayoutInflater.from(getContext()).inflate(R.layout.safe_area_tip_dialog, null);

        rl_root = view.findViewById(R.id.rl_root);
        avatar_icon = view.findViewById(R.id.avatar_icon);
        text_info = view.findViewById(R.id.text_info);

        // Views are looked up on the inflated view, so these finds work even before
        // setContentView.
        setContentView(view);
        setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        // Any status other than 1 or 2 leaves the text and icon as the layout has them; a null
        // name still concatenates, giving a literal null before the suffix.
        if (status == 1){
            text_info.setText(name+"已解锁");
            avatar_icon.setImageResource(R.drawable.ic_lock_icon);
        }else if(status == 2){
            text_info.setText(name+"已开启");
            avatar_icon.setImageResource(R.drawable.ic_safe_area_open_icon);
        }

        continueBtn = view.findViewById(R.id.continueBtn);
        // The button label is set in code, overriding whatever the layout declares.
        continueBtn.setText("太棒了");
        continueBtn.setOnClickListener(
                v -> {
                    dismiss();
                }
        );

        Window window = getWindow();

        // Same sizing as the safe-area-closed dialog: match-parent width inset by 120 raw pixels
        // of decor padding on each side, and centred.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.getDecorView().setPadding(120, 0, 120, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        window.setAttributes(lp);

        //提示音
        SoundManager.getInstance(mContext).playSoundEffect(3);

        //弹窗弹出动画
        PropertyValuesHolder animator1 = PropertyValuesHolder.ofFloat("rotationY", -80f, 0f);//沿Y轴展开
        PropertyValuesHolder animator2 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder animator3 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        // Starts at construction, so the flip may already be under way or finished before show
        // puts the window on screen.
        ObjectAnimator.ofPropertyValuesHolder(rl_root, animator1,animator2,animator3)
                .setDuration(500).start();


    }

    @Override
    public void dismiss() {
        super.dismiss();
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
