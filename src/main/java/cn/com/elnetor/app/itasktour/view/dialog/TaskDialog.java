/*
 * Shows a full-screen introduction made of four images: the fugitive set when traceType is 1, and
 * the hunter set for any other value. The close button cancels the dialog and then posts
 * TaskDialogDismiss on the default EventBus. Every close path runs through dismiss(), which calls
 * the listener's onUse before the window is removed.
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

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.TaskDialogDismiss;
import cn.com.elnetor.app.itasktour.funbase.TraceEquipBean;

import org.greenrobot.eventbus.EventBus;

public class TaskDialog extends Dialog {

    private TraceEquipBean.DataBean dataBean;
    /**
     * 1 selects the fugitive images; every other value, 0 included, selects the hunter images.
     */
    private int traceType;
    public interface OnEquipClickListener{
        void onItemClick();
        void onUse();
    }

    /**
     * May be null, in which case dismiss() skips the callback; this class never calls onItemClick.
     */
    private OnEquipClickListener mListener;

    public TaskDialog(@NonNull Context context, TraceEquipBean.DataBean dataBean, int traceType, OnEquipClickListener listener) {
        super(context, R.style.CustomeDialog);
        setCancelable(true);
        this.mListener = listener;
        this.dataBean = dataBean;
        this.traceType = traceType;
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_task, null);
        setContentView(view);

        TextView title = view.findViewById(R.id.title);
        ImageView introduceIv1 = view.findViewById(R.id.introduceIv1);
        ImageView introduceIv2 = view.findViewById(R.id.introduceIv2);
        ImageView introduceIv3 = view.findViewById(R.id.introduceIv3);
        ImageView introduceIv4 = view.findViewById(R.id.introduceIv4);
        if (traceType == 1){
            introduceIv1.setImageResource(R.mipmap.fugitives_intro_1);
            introduceIv2.setImageResource(R.mipmap.fugitives_intro_2);
            introduceIv3.setImageResource(R.mipmap.fugitives_intro_3);
            introduceIv4.setImageResource(R.mipmap.fugitives_intro_4);
        }else {
            introduceIv1.setImageResource(R.mipmap.hunter_intro_1);
            introduceIv2.setImageResource(R.mipmap.hunter_intro_2);
            introduceIv3.setImageResource(R.mipmap.hunter_intro_3);
            introduceIv4.setImageResource(R.mipmap.hunter_intro_4);
        }
        ImageButton cancelBtn = view.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onBackPressed cancels and cancel leads to dismiss, so onUse has already run when
                // TaskDialogDismiss is posted; the back key and outside taps close the dialog
                // without posting that event.
                onBackPressed();
               EventBus.getDefault().post(new TaskDialogDismiss());

            }
        });

        Window window = TaskDialog.this.getWindow();
        window.setWindowAnimations(R.style.task_dialog_animation);
        WindowManager.LayoutParams attributes = window.getAttributes();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        window.setGravity(Gravity.CENTER);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        // The window takes the default display's full width and height in pixels, so the layout
        // covers the screen.
        attributes.width = width;
        attributes.height = height;
        window.setAttributes(attributes);

    }


    @Override
    public void dismiss() {
        // Reached from the close button, the back key, outside taps and direct dismiss calls
        // alike, so onUse fires on every one of them.
        if (mListener != null){
            mListener.onUse();
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        cancel();
    }
}
