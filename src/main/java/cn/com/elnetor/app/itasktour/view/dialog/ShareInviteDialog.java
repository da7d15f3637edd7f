/*
 * A bottom panel of sharing choices. onCreate places the window at the bottom at nine tenths of
 * the screen width, sets dialog_invite_share and registers this dialog as the click listener of
 * five views. onClick turns the clicked view into a position code, passes it to the listener set
 * through setInviteClickListener, and then dismisses.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;

/**
 * 邀请分享弹框
 */
public class ShareInviteDialog extends Dialog implements View.OnClickListener {

    public ShareInviteDialog(@NonNull Context context) {
        // Unlike the sibling dialogs, this constructor chain keeps the given theme; the default is
        // R.style.AutoDialog.
        this(context, R.style.AutoDialog);
    }

    public ShareInviteDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected ShareInviteDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        float width = DisplayUtil.getScreenWidth();
        DisplayUtil.getScreenHeight();
        // Integer math after the cast: a 1080 px wide screen gives a 972 px wide dialog.
        lp.width = (int) width * 9 / 10;
        getWindow().setAttributes(lp);
        // The content is set before initView because its findViewById calls need the layout in
        // place.
        setContentView(R.layout.dialog_invite_share);
        initView();
    }

    private void initView() {
        TextView qr = (TextView) findViewById(R.id.tv_QR);
        TextView amigo = (TextView) findViewById(R.id.tv_amigo);
        ImageView weichat = (ImageView) findViewById(R.id.iv_weichat);
        ImageView qq = (ImageView) findViewById(R.id.iv_QQ);
        // Gets the same listener as the four share choices but no position code of its own.
        Button cancel = (Button) findViewById(R.id.btn_setting_save);

        qr.setOnClickListener(this);
        amigo.setOnClickListener(this);
        weichat.setOnClickListener(this);
        qq.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Positions are tv_QR 0, tv_amigo 1, iv_weichat 2 and iv_QQ 3. Any other id, including the
        // cancel button, leaves -1, and the listener still receives that value.
        int p = -1;
        switch (v.getId()) {
            case R.id.tv_QR:
                p = 0;
                break;
            case R.id.tv_amigo:
                p = 1;
                break;
            case R.id.iv_weichat:
                p = 2;
                break;
            case R.id.iv_QQ:
                p = 3;
                break;
        }
        if (listener != null) {
            listener.OnInviteClick(p);
        }
        // Every click dismisses the dialog, after the listener has been called.
        dismiss();
    }

    public interface OnInviteClickListener {
        void OnInviteClick(int position);
    }

    /**
     * Stays null until setInviteClickListener is called; until then clicks only dismiss.
     */
    private OnInviteClickListener listener;

    public void setInviteClickListener(OnInviteClickListener listener) {
        this.listener = listener;
    }
}
