/*
 * Shows a join-team dialog near the top of the screen. The nested Builder takes a team name, an
 * introduction, a logo URL and a string for a QR code. Its create method inflates
 * dialog_scan_join, fills or hides each view and returns the dialog without showing it. The logo
 * goes through CommonUtil.showNetImage, and the QR bitmap comes from EncodeUtil.createQRImage.
 * When shown, onCreate narrows the window and pushes it down from the top, and the close icon is
 * the only control given a listener.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;

import zxing.encoding.EncodeUtil;

public class JoinUsDialog extends Dialog {

    public JoinUsDialog(@NonNull Context context) {
        // Passes 0 as the theme, which the two-argument constructor ignores.
        this(context, 0);
    }


    public JoinUsDialog(@NonNull Context context, @StyleRes int themeResId) {
        // themeResId is not used, so every dialog built through this constructor gets
        // R.style.AutoDialog.
        super(context, R.style.AutoDialog);
    }

    protected JoinUsDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // With top gravity, lp.y below is measured down from the top edge, and horizontal
        // centering places the narrowed window.
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        float width = DisplayUtil.getScreenWidth();
        float height = DisplayUtil.getScreenHeight();
        // Integer math after the cast: on a 1080 px wide screen the width is 1080 * 325 / 360 =
        // 975 px.
        lp.width = (int) width * 325 / 360;
        // One eighth of the screen height, for example 1920 * 8 / 64 = 240 px from the top.
        lp.y = (int) height * 8 / 64;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dismisses after the default back handling, so a back press always closes the dialog.
        this.dismiss();
    }


    /**
     * Setters return this for chaining; create reads only title, description, QrImgUrl and
     * logoUrl.
     */
    public static class Builder {

        private Context context;
        private String title;
        private String description;
        private View contentView;

        private long millisInFuture;
        private String QrImgUrl;
        private String logoUrl;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage_0(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage_1(String description) {
            this.description = description;
            return this;
        }

        public Builder setCountTime(long millisInFuture) {
            this.millisInFuture = millisInFuture;
            return this;
        }

        public Builder setCenterImg(String url) {
            this.QrImgUrl = url;
            return this;
        }

        public Builder setTeamImg(String url) {
            this.logoUrl = url;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public JoinUsDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final JoinUsDialog dialog = new JoinUsDialog(context, R.style.AutoDialog);
            View layout = inflater.inflate(R.layout.dialog_scan_join, null);
            // The layout is first added at full width and wrap-content height; the setContentView
            // call at the end sets the same layout object again.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView teamLogo = (ImageView) layout.findViewById(R.id.iv_team_logo);
            ImageView crossImg = (ImageView) layout.findViewById(R.id.iv_scan_team_close);
            ImageView qrImg = (ImageView) layout.findViewById(R.id.iv_qr_code);
            TextView name = (TextView) layout.findViewById(R.id.tv_scan_team_name);
            TextView intro = (TextView) layout.findViewById(R.id.tv_scan_team_intro);
            if (!TextUtils.isEmpty(logoUrl)) {
                // A logo is requested only for a non-empty URL, and R.mipmap.team_applied is
                // passed along with it; otherwise teamLogo keeps whatever the layout gives it.
                CommonUtil.showNetImage(context,teamLogo,R.mipmap.team_applied,logoUrl);
            }
            if (!TextUtils.isEmpty(QrImgUrl)) {

                // The string is handed to EncodeUtil.createQRImage, and the returned bitmap is
                // shown as it is.
                Bitmap bm = EncodeUtil.createQRImage(QrImgUrl);
                qrImg.setImageBitmap(bm);
            }
            if (!TextUtils.isEmpty(title)) {
                // A null or empty team name hides its view rather than showing a blank line.
                name.setText(title);
            }else {
                name.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(description)) {
                // The introduction follows the same rule: empty text hides the view.
                intro.setText(description);
            }else {
                intro.setVisibility(View.GONE);
            }

            crossImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that arrive once the dialog is no longer showing return without acting.
                    if (!dialog.isShowing() || dialog == null) {
                        return;
                    }
                    dialog.dismiss();
                }
            });


            dialog.setContentView(layout);

            return dialog;
        }
    }
}
