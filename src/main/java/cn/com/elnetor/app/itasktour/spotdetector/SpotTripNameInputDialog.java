/*
 * A centered dialog with a title, a text field and confirm/cancel buttons, which passes a
 * non-empty entered name to a listener. The constructor builds the content and sizes the window at
 * once through initViews, so the dialog is ready before show. Confirm hides the keyboard, checks
 * the text, calls the listener set with setOnDialoglistener, and then dismisses. Back and cancel
 * only close the dialog.
 */
package cn.com.elnetor.app.itasktour.spotdetector;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;

public class SpotTripNameInputDialog extends Dialog {

    private Button yes_btn, no_btn;
    /**
     * Optional. If it is null, a valid confirm just dismisses the dialog.
     */
    private OnConfirmDialogListener listener;
    private TextView title;
    private EditText input;

    public interface OnConfirmDialogListener {
        void onInputConfirm(String data);
    }

    public SpotTripNameInputDialog(Context context) {
        super(context, R.style.CustomeDialog);
        setCancelable(true);

        initViews();
    }

    private void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.spot_trip_name_input_layout, null);
        setContentView(v);
        input = v.findViewById(R.id.input_dialog_et);
        title = v.findViewById(R.id.input_dialog_title);
        yes_btn = v.findViewById(R.id.input_dialog_confirm_btn);
        no_btn = v.findViewById(R.id.input_dialog_cancel_btn);

        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard for whichever view has focus before the text is checked.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                String inputData = input.getText().toString();
                // An empty field keeps the dialog open with a toast. Whitespace-only text has a
                // non-zero length, so it is accepted.
                if (inputData.length() == 0) {
                    ToastUtil.show("请输入线路名称");
                } else {
                    if (listener != null) {
                        listener.onInputConfirm(inputData);
                    }
                    dismiss();
                }
            }
        });

        input.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);

        no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        //设置dialog出入动画
        window.setWindowAnimations(R.style.dialog_common_animation);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in this window use the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window width is the screen width minus 68 dp converted by DensityUtil. For example,
        // if dp2px returns 204 on a 1080 px screen, the width is 876.
        int width = (int) (DensityUtil.getScreenWidth() - DensityUtil.dp2px(getContext(), 68.0F));
        lp.width = width;
        window.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setOnDialoglistener(OnConfirmDialogListener l) {
        listener = l;
    }

    @Override
    public void onBackPressed() {
        // Back goes through cancel(), which also notifies any cancel listener before the dialog is
        // dismissed.
        cancel();
    }
}
