/*
 * Shows one piece of trace equipment as a dialog near the top of the screen, with an icon, an
 * action label and a description chosen from the bean's type. Pressing the action button opens a
 * TraceLoadingDialog that cannot be cancelled and posts UseEquipEvent on the default EventBus. The
 * outcome comes back as DismissSkillDialogEvent, which closes the loading dialog and this one. The
 * dialog subscribes to EventBus only between show(), which registers it, and onStop(), which
 * unregisters it, so it receives that event only while it is shown.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.DismissSkillDialogEvent;
import cn.com.elnetor.app.itasktour.funbase.ShowScanBoxEvent;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TraceEquipBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UseEquipEvent;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.SoundManager;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SkillPropsDialog extends Dialog {

    private Button placeBtn;
    private Context mContext;
    private Button cancelBtn;
    private TeamInfoBean mTeam;
    private TraceEquipBean.DataBean dataBean;
    private ImageView propIv;
    private TextView checkTextTv;
    private TripBean mTrip;
    /**
     * Created on the first press of the action button and reused for later presses; it stays open
     * until dismissSkillDialogEvent closes it.
     */
    private TraceLoadingDialog loadingDialog;
    /**
     * Optional text that replaces the bean description, read only for WIRETAP beans; it stays null
     * with the two-argument constructor.
     */
    private String desc;

    public interface userEquipListener {
        void useEquip(int equipCode);
    }

    /**
     * initViews runs inside the constructor, so dataBean and its type must be non-null, because
     * getType().equals is called on them at once.
     */
    public SkillPropsDialog(@NonNull Context context, TraceEquipBean.DataBean dataBean) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        this.dataBean = dataBean;
        initViews();
    }

    public SkillPropsDialog(@NonNull Context context,  TraceEquipBean.DataBean dataBean, String desc) {
        super(context, R.style.CustomeDialog);
        this.mContext = context;
        this.dataBean = dataBean;
        this.desc = desc;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_skill_props_dialog, null);
        setContentView(view);
        // This blocks outside taps and the default back handling, but onBackPressed below calls
        // cancel() directly, so the back key still closes the dialog.
        setCancelable(false);


        propIv = view.findViewById(R.id.check_icon);
        checkTextTv = view.findViewById(R.id.check_text);
        cancelBtn = view.findViewById(R.id.cancelBtn);
        placeBtn = view.findViewById(R.id.placeBtn);

        // Any type other than JAMMER, MINE or WIRETAP, DETECT included, falls to the last branch
        // and gets the ic_jammer icon; MINE is the only type with its own button label.
        if(dataBean.getType().equals("JAMMER")){
            propIv.setImageResource(R.drawable.ic_people_invisible);
            placeBtn.setText("使用");
        }else if(dataBean.getType().equals("MINE")){
            propIv.setImageResource(R.drawable.ic_bomb);
            placeBtn.setText("放置");
        }else if(dataBean.getType().equals("WIRETAP")){
            propIv.setImageResource(R.mipmap.eavesdrop);
            placeBtn.setText("使用");
        }else {
            propIv.setImageResource(R.drawable.ic_jammer);
            placeBtn.setText("使用");
        }

        // a wiretap shows the supplied description when there is one
        if(dataBean.getType().equals("WIRETAP")) {
            if(desc != null && !desc.equals("")){
                checkTextTv.setText(this.desc);
            }else{
                checkTextTv.setText(dataBean.getDescription());
            }
        }else{
            checkTextTv.setText(dataBean.getDescription());
        }

        // Passing null resets the text view to the default typeface.
        checkTextTv.setTypeface(null);

        Window window = SkillPropsDialog.this.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The width is the smaller of 80% of ScreenUtils.getScreenWidth() and 375.96dp, so the dialog stops widening
        // once it reaches that dp cap.
        int measuredWidth = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int measuredWidth2 = XPopupUtils.dp2px(getContext(), 375.96f);
        attributes.width = Math.min(measuredWidth, measuredWidth2);
        attributes.x = DensityUtil.dp2px(getContext(), 0);
        // With TOP gravity, y is the offset from the top edge, so the dialog sits 160dp below it;
        // with x at 0 it stays horizontally centred.
        attributes.y = DensityUtil.dp2px(getContext(), 160);
        window.setAttributes(attributes);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(mContext).playSoundEffect(6);
                dismiss();
            }
        });

        placeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickUtils.isFastClick flags for the 800 interval are dropped before
                // any sound, loading dialog or event is produced.
                if (ClickUtils.isFastClick(v, 800)) {
                    return;
                }
                SoundManager.getInstance(mContext).playSoundEffect(6);
                if (loadingDialog == null) {
                    loadingDialog = new TraceLoadingDialog(mContext);
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }

                // The user cannot close the loading dialog, so it remains open until a
                // DismissSkillDialogEvent arrives.
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                EventBus.getDefault().post(new UseEquipEvent(dataBean));
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Registration follows super.show() and is undone in onStop(), which Dialog calls on
        // dismissal, so each show is paired with one unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    /**
     * Delivered on the main thread, so both dialogs can be dismissed safely from here whatever
     * thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dismissSkillDialogEvent(DismissSkillDialogEvent event) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        dismiss();
        // A scan box is requested only when the event asks for it and this dialog holds a DETECT
        // bean; in every other case the handler just closes the dialogs.
        if (event.isShowScan()) {
            if (dataBean != null) {
                if (dataBean.getType().equals("DETECT")) {
                    EventBus.getDefault().post(new ShowScanBoxEvent());
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Calls cancel() itself, so back closes the dialog even though it was made non-cancelable.
        cancel();
    }
}
