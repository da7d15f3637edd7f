/*
 * Bottom sheet for sharing an invite: it inflates its layout in onCreate, wires two buttons to one
 * click handler, and reports a type code to an optional listener before it always dismisses.
 * Because the views are bound only in onCreate, the listener may be set at any point before a
 * click.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import cn.com.elnetor.app.itasktour.R;

/**
 * 邀请好友分享
 */
public class ShareDialog extends Dialog implements View.OnClickListener {


    private OnInviteClickListener listener;

    private String mQrImgUrl;

    private String mTeamName;


    /**
     * Defaults to the AutoDialog theme when none is given.
     */
    public ShareDialog(@NonNull Context context) {
        this(context, R.style.AutoDialog);


    }

    public ShareDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected ShareDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initView() {
        View tvWeichat = findViewById(R.id.iv_weichat);
        Button saveBtn = findViewById(R.id.btn_setting_save);
        tvWeichat.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Every view except iv_weichat, including the save button, reports -1, and iv_weichat
        // reports 2.
        int pos = -1;
        switch (v.getId()) {
            case R.id.iv_weichat:
                pos = 2;
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.OnInviteClick(pos);
        }
        // Dismissal happens whether or not a listener is set, so a click always closes the sheet.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is attached here rather than in a constructor, so initView's lookups run only
        // once the dialog is first created, which for a Dialog happens on its first show.
        setContentView(R.layout.dialog_invite_share);
        initView();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

    }

    public void setInviteClickListener(OnInviteClickListener listener) {
        this.listener = listener;
    }

    public interface OnInviteClickListener {

        /**
         * 按钮被点击
         *
         * @param type 2 微信分享，其他按钮为 -1
         */
        void OnInviteClick(int type);
    }
}
