/*
 * Shows a non-cancelable tip card near the top of the screen whose button, labelled "继续", only
 * dismisses it. The constructor inflates tracker_safe_area_tip_dialog, sizes and places the
 * window, plays sound effect 3, and flips the root layout in over 500 ms. Back still closes it,
 * because onBackPressed calls cancel() directly.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.SoundManager;

public class TrackerSafeAreaTipDialog extends Dialog {
    private Button continueBtn;
    private Context mContext;
    private TripBean mTrip;
    private TeamInfoBean mTeam;
    private RelativeLayout rl_root;

    public TrackerSafeAreaTipDialog(Context context) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    private void initViews() {
        View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.tracker_safe_area_tip_dialog, null);
        setContentView(contentView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        rl_root = (RelativeLayout) contentView.findViewById(R.id.rl_root);
        continueBtn = (Button) contentView.findViewById(R.id.continueBtn);
        // The label set here overrides whatever text the layout gives the button.
        continueBtn.setText("继续");

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Window window = this.getWindow();
        // Spans the full width, then insets the card with 120-pixel left and right padding on the
        // decor view. That padding is in raw pixels, not dp.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.getDecorView().setPadding(120, 0, 120, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        // Top-centre gravity with x at 0 and y at 160 dp puts the card horizontally centred, 160
        // dp below the top edge.
        wl.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        wl.x = DensityUtil.dp2px(getContext(), 0f);
        wl.y = DensityUtil.dp2px(getContext(), 160f);
        window.setAttributes(wl);

        // The sound starts at construction, not at show().
        SoundManager.getInstance(mContext).playSoundEffect(3);

        // Rotates rl_root from -80 degrees on the Y axis to 0 while scaling it from 0 to 1, all in
        // one 500 ms animator.
        PropertyValuesHolder animator1 = PropertyValuesHolder.ofFloat("rotationY", -80f, 0f);
        PropertyValuesHolder animator2 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder animator3 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        ObjectAnimator.ofPropertyValuesHolder(rl_root, animator1, animator2, animator3)
                .setDuration(500)
                .start();

    }

    @Override
    public void onBackPressed() {
        // Back calls cancel() directly, which closes the tip despite setCancelable(false).
        cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
