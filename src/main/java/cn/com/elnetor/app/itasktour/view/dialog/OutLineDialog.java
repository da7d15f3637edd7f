/*
 * Shows a warning that cannot be cancelled, pinned near the top of the screen, telling the player
 * how many seconds they have already spent out of the game and how many remain before they are
 * ruled out. The constructor and updateOutLineTime both go through initViews, which rebuilds the
 * whole content view and message from the current outLineTime, so an update replaces the layout
 * rather than only the label. The OK button plays a sound effect and dismisses.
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

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

public class OutLineDialog extends Dialog {
    private int outLineTime;
    private TextView check_text;
    private Button ok_btn;
    private Activity mActivity;

    public OutLineDialog(Activity activity,int outLineTime) {
        super(activity, R.style.CustomeDialog);
        this.mActivity = activity;
        this.outLineTime = outLineTime;
        initViews();
    }


    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.outline_dialog, null);

        setContentView(view);
        setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        check_text = view.findViewById(R.id.check_text);
        ok_btn = view.findViewById(R.id.ok_btn);

        check_text.setTypeface(null);
        // The message assumes a 300-second allowance: outLineTime 120 shows 180 seconds already
        // used and 120 left, and a value above 300 would show a negative used time.
        check_text.setText("检测到你之前退出游戏"+(300-outLineTime)+"秒，\n" +
                "若再退出"+outLineTime+"秒，将会被判违规出局。");

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(mActivity).playSoundEffect(6);
                dismiss();
            }
        });

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);

        // Width is capped by both a screen share and a dp limit: on a 1080px-wide screen at
        // density 3, 864px beats about 1128px, so 864 is used.
        lp.width = Math.min((int) (ScreenUtils.getScreenWidth() * 0.8), XPopupUtils.dp2px(getContext(), 375.96F)); // 最多占屏80%
        lp.x = DensityUtil.dpToPx(getContext(), 0.0F);
        // With TOP gravity, y is an offset down from the top edge, so the dialog sits 160dp below
        // it.
        lp.y = DensityUtil.dpToPx(getContext(), 160.0F);
        window.setAttributes(lp);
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

    public void updateOutLineTime(int outLineTime){
        // initViews inflates a fresh layout and attaches a new click listener, so the new time
        // appears in a rebuilt view.
        this.outLineTime = outLineTime;
        initViews();
    }
}
