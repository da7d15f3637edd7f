/*
 * Shows a full-screen prompt, built through Builder, telling the user that an event needs identity
 * verification before they can join. create inflates the layout, colours part of the fixed
 * message, wires the identify button to OnNextClickListener, and makes the back icon dismiss the
 * dialog. onCreate then sizes the window to the whole screen when the dialog is first shown.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;

/**
 * 编写进行活动的时候出现
 */

public class FullScreenIdentificationDialog extends Dialog {


    /**
     * Passes 0 as the theme, but the two-argument constructor uses R.style.AutoDialog whatever
     * theme it receives.
     */
    public FullScreenIdentificationDialog(@NonNull Context context) {
        this(context,0);
    }

    public FullScreenIdentificationDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.AutoDialog);
    }

    protected FullScreenIdentificationDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setWindowAnimations(R.style.bottom_menu_animation);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        float screenWidth = DisplayUtil.getScreenWidth();
        float screenHeight = DisplayUtil.getScreenHeight();
        lp.x = 0; // 新位置X坐标
        // The window spans the whole screen: width and height equal the screen size, x is 0 and y
        // is set to the screen height.
        lp.y = ((int)screenHeight) ; // 新位置Y坐标
        lp.width = ((int)screenWidth)*1; // 宽度
        lp.height = (int) screenHeight; // 高度
        window.setAttributes(lp);
    }


    /**
     * Back runs the default handling and then dismisses, so the dialog closes on back even when it
     * is not cancelable.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    public interface OnNextClickListener {
        void OnNextClick();
    }

    public static class Builder {

        private int imgRes;
        private Context context;
        private String message;
        private OnNextClickListener mNextListener;

        public Builder(Context context) {
            this.context = context;
        }

        public FullScreenIdentificationDialog.Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public FullScreenIdentificationDialog.Builder setNextClickListener(OnNextClickListener l) {
            mNextListener = l;
            return this;
        }

        public FullScreenIdentificationDialog.Builder setResultIcon(int res) {
            this.imgRes = res;
            return this;
        }


        public FullScreenIdentificationDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final FullScreenIdentificationDialog dialog = new FullScreenIdentificationDialog(context, R.style.AutoDialog);
            final View layout = inflater.inflate(R.layout.dialog_authentication_full_screen, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView view = (ImageView) layout.findViewById(R.id.iv_identification);
            ImageView ivBackImg = (ImageView) layout.findViewById(R.id.iv_back);
            ImageView ivIdentify = (ImageView) layout.findViewById(R.id.btn_identify);
            TextView tvIdentify = (TextView) layout.findViewById(R.id.tv_identify);
            // The 14-character message is coloured in three spans: offsets 0 to 5 and 9 to 14 in
            // white, and 5 to 9, the four characters naming identity verification, in #ff224f.
            SpannableStringBuilder style = new SpannableStringBuilder("这个活动要身份认证才能玩哦！");
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff224f")), 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 9, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvIdentify.setText(style);
            ivIdentify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Notifies the next listener and then closes; nothing happens when no listener
                    // was set or the dialog is not showing.
                    if (dialog.isShowing() && dialog != null && mNextListener != null) {
                        mNextListener.OnNextClick();
                        dialog.dismiss();
                    }
                }
            });
            ivBackImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back icon closes the dialog only when a next listener was set.
                    if (dialog.isShowing() && dialog != null && mNextListener != null) {
                        dialog.dismiss();
                    }
                }
            });
            // setContentView with the same layout replaces the content view added above.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
