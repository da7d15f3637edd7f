/*
 * Builds a dialog that shows a QR code encoded from a string, with an optional name line and an
 * optional description line below it. The Builder collects the three strings, and `create()`
 * inflates the layout. Each of the three views is hidden when its string is null or empty. The
 * close icon dismisses the dialog. When the dialog is first shown, `onCreate` stretches the window
 * to the screen width and places it a fixed fraction of the screen height below the top edge.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScanBase;

public class TraceExchangeEquipDialog extends Dialog {

    public TraceExchangeEquipDialog(@NonNull Context context) {
        // Delegates with theme 0; the two-argument constructor ignores that value anyway.
        this(context, 0);
    }

    public TraceExchangeEquipDialog(@NonNull Context context, @StyleRes int themeResId) {
        // The window style is always `R.style.AutoDialog`, whatever `themeResId` is passed.
        super(context, R.style.AutoDialog);
    }

    protected TraceExchangeEquipDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void onBackPressed() {
        super.onBackPressed();
        this.dismiss();
    }

    /**
     * Runs once, on the first `show()`, after `Builder.create()` has already attached the content
     * view.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setWindowAnimations(R.style.bottom_menu_animation);
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = DensityUtil.getScreenWidth();
        // With TOP gravity, `y` is the offset from the top edge. For example, on a 1920 px tall
        // screen, 1920 * 8 / 64 = 240 px down; multiplying before dividing keeps the integer
        // result exact here.
        lp.y = DensityUtil.getScreenHeight() * 8 / 64;
        this.getWindow().setAttributes(lp);
    }

    public static class Builder {
        private Context context;
        private String name;
        private String description;
        private String QrImgUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCenterImg(String QrImgUrl) {
            this.QrImgUrl = QrImgUrl;
            return this;
        }

        public Builder setMessage_0(String name) {
            this.name = name;
            return this;
        }

        public Builder setMessage_1(String description) {
            this.description = description;
            return this;
        }

        /**
         * Fills each view from the builder's strings at call time, so all setters must be called
         * before `create()`.
         */
        public TraceExchangeEquipDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final TraceExchangeEquipDialog dialog = new TraceExchangeEquipDialog(context, R.style.AutoDialog);
            View layout = inflater.inflate(R.layout.dialog_trace_exchange_equip, null);
            dialog.addContentView(layout,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            // Looked up in the inflated layout itself, because the dialog window may not have
            // created its views yet.
            ImageView qrCode_iv = layout.findViewById(R.id.iv_qr_code);
            ImageView close_iv = layout.findViewById(R.id.iv_exchange_reword_close);
            TextView rewardName_tv = layout.findViewById(R.id.tv_reward_name);
            TextView rewardDescription_tv = layout.findViewById(R.id.tv_reward_description);

            // A null or empty `QrImgUrl` removes the QR view entirely, so no bitmap is ever
            // generated for it.
            if (!TextUtils.isEmpty(QrImgUrl)) {
                ViewGroup.LayoutParams contentParams = qrCode_iv.getLayoutParams();
                // Makes the QR view square, 82 dp narrower than the screen. For example, if 82 dp
                // comes to 246 px on a 1080 px wide screen, the view is 834 px on each side.
                contentParams.width = contentParams.height = DensityUtil.getScreenWidth() - DensityUtil.dp2px(qrCode_iv.getContext(), 82f);
                qrCode_iv.setLayoutParams(contentParams);
                try {
                    HmsBuildBitmapOption options = new HmsBuildBitmapOption.Creator().setBitmapMargin(5)
                            .setBitmapColor(context.getResources().getColor(R.color.black))
                            .setBitmapBackgroundColor(context.getResources().getColor(R.color.white))
                            .create();
                    // Encodes the string as a 700 × 700 px QR bitmap, black on white with a margin
                    // of 5. The ImageView then scales that bitmap to the square size set above.
                    Bitmap bitmap = ScanUtil.buildBitmap(QrImgUrl, HmsScanBase.QRCODE_SCAN_TYPE, 700, 700, options);
                    qrCode_iv.setImageBitmap(bitmap);
                } catch (WriterException e) {
                    // On an encoding failure only a toast is shown; the QR view stays visible with
                    // whatever the layout gives it.
                    ToastUtil.showToast("Parameter Error!");
                }
            } else {
                qrCode_iv.setVisibility(View.GONE);
            }
            // Name and description follow the same rule: set the text if it is non-empty,
            // otherwise remove the view with GONE so it takes no space.
            if (!TextUtils.isEmpty(name)) {
                rewardName_tv.setText(name);
            } else {
                rewardName_tv.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(description)) {
                rewardDescription_tv.setText(description);
            } else {
                rewardDescription_tv.setVisibility(View.GONE);
            }

            close_iv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (dialog.isShowing() && dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
