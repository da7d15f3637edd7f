// Stand-in for XPopup (com.lxj.xpopup): a centre popup with title, content, cancel and confirm.
// With a layout id it binds the views named tv_title, tv_content, tv_cancel and tv_confirm in that
// layout; without one it builds them in code. Buttons call the listeners, then dismiss.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {
    protected int bindLayoutId;
    public OnCancelListener cancelListener;
    public OnConfirmListener confirmListener;
    public TextView tv_title, tv_content, tv_cancel, tv_confirm;
    public CharSequence title, content, hint, cancelText, confirmText;
    public boolean isHideCancel;

    public ConfirmPopupView(Context context, int bindLayoutId) {
        super(context);
        this.bindLayoutId = bindLayoutId;
        addInnerContent();
    }

    @Override
    protected int getImplLayoutId() {
        // With no bound layout this returns 0 and the content is built in code, whereas the
        // library falls back to its own default confirm layout.
        return bindLayoutId;
    }

    @Override
    protected View createDefaultContent() {
        Context c = getContext();
        float d = getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(c);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (20 * d);
        box.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * d);
        box.setBackground(bg);
        tv_title = new TextView(c);
        tv_title.setTextSize(18);
        tv_title.setTextColor(Color.BLACK);
        tv_title.setGravity(Gravity.CENTER);
        box.addView(tv_title);
        tv_content = new TextView(c);
        tv_content.setTextSize(15);
        tv_content.setPadding(0, pad / 2, 0, pad / 2);
        box.addView(tv_content);
        LinearLayout row = new LinearLayout(c);
        row.setGravity(Gravity.END);
        tv_cancel = new TextView(c);
        // The cancel and confirm labels are fixed Chinese text in this stub, whereas the library's
        // default confirm layout takes them from its string resources.
        tv_cancel.setText("取消");
        tv_cancel.setPadding(pad, pad / 2, pad, pad / 2);
        row.addView(tv_cancel);
        tv_confirm = new TextView(c);
        tv_confirm.setText("确定");
        tv_confirm.setTextColor(0xFF2196F3);
        tv_confirm.setPadding(pad, pad / 2, pad, pad / 2);
        row.addView(tv_confirm);
        box.addView(row);
        return box;
    }

    public ConfirmPopupView setListener(OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        return this;
    }

    public ConfirmPopupView setTitleContent(CharSequence title, CharSequence content, CharSequence hint) {
        this.title = title;
        this.content = content;
        this.hint = hint;
        return this;
    }

    public ConfirmPopupView setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ConfirmPopupView setConfirmText(CharSequence confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        if (bindLayoutId != 0 || tv_title == null) {
            tv_title = findByName("tv_title");
            tv_content = findByName("tv_content");
            tv_cancel = findByName("tv_cancel");
            tv_confirm = findByName("tv_confirm");
        }
        if (tv_title != null) {
            if (!TextUtils.isEmpty(title)) tv_title.setText(title);
            else tv_title.setVisibility(GONE);
        }
        if (tv_content != null) {
            if (!TextUtils.isEmpty(content)) tv_content.setText(content);
            else tv_content.setVisibility(GONE);
        }
        if (tv_cancel != null) {
            if (!TextUtils.isEmpty(cancelText)) tv_cancel.setText(cancelText);
            if (isHideCancel) tv_cancel.setVisibility(GONE);
            tv_cancel.setOnClickListener(v -> {
                if (cancelListener != null) cancelListener.onCancel();
                dismiss();
            });
        }
        if (tv_confirm != null) {
            if (!TextUtils.isEmpty(confirmText)) tv_confirm.setText(confirmText);
            tv_confirm.setOnClickListener(v -> onConfirmClicked());
        }
    }

    protected void onConfirmClicked() {
        if (confirmListener != null) confirmListener.onConfirm();
        if (!Boolean.FALSE.equals(popupInfo.autoDismiss)) dismiss();
    }
}
