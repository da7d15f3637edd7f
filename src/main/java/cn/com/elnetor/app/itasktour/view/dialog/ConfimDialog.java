/*
 * A yes/no confirmation dialog that shows one title string over the shared dialog_common layout.
 * onCreate, and every uploadTitle call, rebuild the whole view: inflate, bind the title, wire both
 * buttons and fix the window at 310 by 150 dp. Each button calls the optional listener and then
 * dismisses.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;

public class ConfimDialog extends Dialog {

    private TextView title;
    private TextView yes_btn;
    private TextView no_btn;
    /**
     * Starts as an empty string, so the title view still shows empty text when it is built.
     */
    private String titleStr = "";

    private OnConfirmDialogListener listener;

    public ConfimDialog(Context context, String title) {
        // The title is only stored here; the views are built later in onCreate.
        super(context, R.style.CustomeDialog);
        setCancelable(true);
        titleStr = title;
    }

    protected ConfimDialog(Context context, boolean cancelable,
                           DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

    }

    @Override
    public void onBackPressed() {
        // Cancels directly, so Dialog's default check of the cancelable flag is skipped.
        cancel();
    }

    /**
     * Re-inflates the whole content view rather than editing the existing text view; the click
     * handlers are rewired as well.
     */
    public void uploadTitle(String title) {
        titleStr = title;
        initViews();
    }

    private void initViews() {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_common, null);
        setContentView(view);
        title = (TextView) view.findViewById(R.id.tv_dialog_title);
        yes_btn = (TextView) view.findViewById(R.id.tv_dialog_confirm);
        no_btn = (TextView) view.findViewById(R.id.tv_dialog_cancel);
        title.setText(titleStr);
        // The listener field is read at click time, so setOnDialoglistener may be called before or
        // after the views are built.
        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onYesClick();
                }
                // Dismisses whether or not a listener is set, after the callback has run.
                dismiss();
            }
        });

        no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNoClick();
                }
                dismiss();
            }
        });

        // Applied on every rebuild, so the window keeps its fixed dp size after a title change.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DisplayUtil.dip2px(getContext(), 310);
        lp.height = DisplayUtil.dip2px(getContext(), 150);
        dialogWindow.setAttributes(lp);
    }

    public void setOnDialoglistener(OnConfirmDialogListener clickListenerInterface) {
        this.listener = clickListenerInterface;
    }

    public interface OnConfirmDialogListener {
        void onYesClick();

        void onNoClick();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
