/*
 * Shows a full-screen introduction image for an infect task, choosing between two images by
 * traceType. It offers only a cancel button, which closes the dialog and then posts a
 * TaskDialogDismiss event on EventBus. Each dismissal, whether from the back key, the button or a
 * direct call, passes through the overridden dismiss, which calls the listener's onUse before
 * closing.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.TaskDialogDismiss;
import cn.com.elnetor.app.itasktour.funbase.TraceEquipBean;

import org.greenrobot.eventbus.EventBus;

public class InfectTaskDialog extends Dialog {

    private TraceEquipBean.DataBean dataBean;

    private OnEquipClickListener mListener;


    /**
     * The listener may be null; dismiss checks it before calling it.
     */
    public InfectTaskDialog(Context ctx ,TraceEquipBean.DataBean dataBean ,int traceType , OnEquipClickListener mListener) {
        super(ctx, R.style.CustomeDialog);
        setCancelable(true);
        this.mListener = mListener;
        this.dataBean = dataBean;
        this.traceType = traceType;
        initViews();
    }

    public interface OnEquipClickListener {
        void onUse();
        void onItemClick();
    }

    private int traceType;

    private void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_infect_task, null);
        setContentView(v);

        TextView title = v.findViewById(R.id.title) ;

        ImageView introduceIv1 = (ImageView) v.findViewById(R.id.introduceIv1);

        // A traceType of 1 picks the infect_fugutive_intro image, and any other value picks the
        // hunter image.
        if(traceType  ==1){
            introduceIv1.setImageResource(R.mipmap.infect_fugutive_intro);
        }else{
            introduceIv1.setImageResource(R.mipmap.infect_hunter_intro);
        }

        ImageButton cancelBtn = v.findViewById(R.id.cancel_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel runs dismiss and so onUse before the event is posted.
                onBackPressed();
                EventBus.getDefault().post(new TaskDialogDismiss()) ;
            }
        });

        Window window = getWindow();
        window.setWindowAnimations(R.style.task_dialog_animation);
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);

        window.setGravity(Gravity.CENTER);
        // Sizes the window to the display's pixel width and height, centred.
        params.width = wm.getDefaultDisplay().getWidth();
        params.height = wm.getDefaultDisplay().getHeight();
        window.setAttributes(params);
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * onUse runs before super.dismiss on every close route, including the back key and the cancel
     * button.
     */
    @Override
    public void dismiss() {
        if (mListener != null) {
            mListener.onUse();
        }
        super.dismiss();
    }
}
