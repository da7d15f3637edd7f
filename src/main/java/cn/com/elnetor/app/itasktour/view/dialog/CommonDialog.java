/*
 * A reusable two-button prompt with a title, confirm and cancel label, built through the nested
 * Builder. The Builder stores texts and click listeners, then create() inflates the shared
 * dialog_common layout, fills in any non-empty texts, wires both buttons and sets the content
 * view. When the dialog is shown, onCreate pins its window near the top centre and sizes it as a
 * fraction of the screen. Each button cancels the dialog and then hands it to the matching
 * listener.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;

public class CommonDialog extends Dialog {
    public CommonDialog(@NonNull Context context) {
        this(context, 0);
    }
    /**
     * Both public constructors end here, so every dialog they create uses the AutoDialog theme.
     */
    public CommonDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.AutoDialog);
    }

    protected CommonDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window geometry is set after super.onCreate, once the window exists, and is reapplied on
        // each creation.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(R.style.dialog_common_animation);
        // Clearing this flag lets the window's input-method behaviour follow its normal
        // focusability.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        float width = DisplayUtil.getScreenWidth();
        float height = DisplayUtil.getScreenHeight();
        // The cast binds to width before the multiply, so the arithmetic is integer and truncates:
        // a 1080 px wide screen gives 1080*325/360 = 975 px.
        lp.width = (int) width * 325 / 360;
        // With TOP gravity, y is the offset from the top edge: a 1920 px tall screen gives
        // 1920*142/640 = 426 px down.
        lp.y = (int) height * 142 / 640;
        // Height is a fixed 141 dp and does not scale with the screen.
        lp.height = DisplayUtil.dip2px(getContext(), 141f);
        getWindow().setAttributes(lp);

    }


    /**
     * Holds the texts and listeners until create() is called; every setter returns the same
     * Builder for chaining.
     */
    public static class Builder {
        private Context context;
        private String confirm;
        private String cancel;
        private String title;
        private CommonDialog.OnCancelClickListener mCancelListener;
        private CommonDialog.OnConfirmClickListener mConfirmListener;
        private static double mDuration = -1.0;

        public Builder(Context context) {
            this.context = context;
        }

        public CommonDialog.Builder setConfirmText(String text) {
            this.confirm = text;
            return this;
        }

        public CommonDialog.Builder setCancelText(String text) {
            this.cancel = text;
            return this;
        }

        public CommonDialog.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CommonDialog.Builder setConfirmListener(CommonDialog.OnConfirmClickListener listener) {
            this.mConfirmListener = listener;
            return this;
        }

        public CommonDialog.Builder setCancelListener(OnCancelClickListener listener) {
            this.mCancelListener = listener;
            return this;
        }

        /**
         * Each call inflates a fresh layout and a new dialog, so one Builder can produce several
         * independent dialogs.
         */
        public CommonDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final CommonDialog dialog = new CommonDialog(this.context, R.style.dialog_common_animation);
            View layout = inflater.inflate(R.layout.dialog_common, null);
            TextView confirm = (TextView) layout.findViewById(R.id.tv_dialog_confirm);
            TextView cancel = (TextView) layout.findViewById(R.id.tv_dialog_cancel);
            TextView tvTitle = (TextView) layout.findViewById(R.id.tv_dialog_title);
            // TextUtils.isEmpty is true for both null and "", so unset texts leave the layout's
            // default labels in place.
            if (!TextUtils.isEmpty(this.confirm)) {
                confirm.setText(this.confirm);
            }
            if (!TextUtils.isEmpty(this.cancel)) {
                cancel.setText(this.cancel);
            }
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }


            // If no confirm listener was set, the click does nothing and the dialog stays open.
            confirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mConfirmListener != null && mConfirmListener != null) {
                        // cancel() runs before the callback, so the listener receives a dialog
                        // that is already closing.
                        dialog.cancel();
                        mConfirmListener.OnConfirm(dialog);
                    }

                }
            });


            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Same rule as confirm: without a cancel listener the button is inert.
                    if (mCancelListener != null && mCancelListener != null) {
                        dialog.cancel();
                        mCancelListener.OnCancel(dialog);
                    }

                }
            });

            dialog.setContentView(layout);

            return dialog;
        }
    }

    @Override
    public void onBackPressed() {
        // super only cancels when the dialog is cancelable; the dismiss that follows closes it
        // either way.
        super.onBackPressed();
        this.dismiss();
    }

    /**
     * Called with the dialog after it has been cancelled.
     */
    public interface OnConfirmClickListener {
        void OnConfirm(CommonDialog dialog);
    }

    public interface OnCancelClickListener {
        void OnCancel(CommonDialog dialog);
    }
}
