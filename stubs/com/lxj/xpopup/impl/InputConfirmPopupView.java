// Stand-in for XPopup (com.lxj.xpopup): a confirm popup with a text field (et_input in the layout,
// or one built in code); confirming hands the typed text to the listener.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lxj.xpopup.interfaces.OnInputConfirmListener;

/**
 * Confirming hands the listener the field's trimmed text, or an empty string with no field, then
 * dismisses unless autoDismiss is false.
 */
public class InputConfirmPopupView extends ConfirmPopupView {
    public EditText et_input;
    public CharSequence inputContent;
    public OnInputConfirmListener inputConfirmListener;

    public InputConfirmPopupView(Context context, int bindLayoutId) {
        super(context, bindLayoutId);
    }

    @Override
    protected View createDefaultContent() {
        LinearLayout box = (LinearLayout) super.createDefaultContent();
        et_input = new EditText(getContext());
        box.addView(et_input, box.getChildCount() - 1);
        return box;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        if (getImplLayoutId() != 0) et_input = findByName("et_input");
        if (et_input != null) {
            if (!TextUtils.isEmpty(hint)) et_input.setHint(hint);
            if (!TextUtils.isEmpty(inputContent)) et_input.setText(inputContent);
        }
    }

    @Override
    protected void onConfirmClicked() {
        if (inputConfirmListener != null) inputConfirmListener.onConfirm(et_input == null ? "" : et_input.getText().toString().trim());
        if (!Boolean.FALSE.equals(popupInfo.autoDismiss)) dismiss();
    }
}
