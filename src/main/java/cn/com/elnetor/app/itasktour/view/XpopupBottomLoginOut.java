/*
 * Bottom sheet with an action label taken from the first entry of account_manage_logout and a
 * cancel label; tapping the action calls OnTipClickListener.OnTipClick when a listener is set and
 * then dismisses, while cancel only dismisses.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;

import com.lxj.xpopup.core.BottomPopupView;

public class XpopupBottomLoginOut extends BottomPopupView {
    TextView cancelTv;
    TextView outTv;

    private OnTipClickListener listener;

    public XpopupBottomLoginOut(@NonNull Context context, OnTipClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_bottom_login_out_layout;
    }

    @Override
    protected int getMaxHeight() {
        return (int) (com.lxj.xpopup.util.XPopupUtils.getScreenHeight(getContext()) * 0.85f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        cancelTv = (TextView) findViewById(R.id.cancelTv);
        outTv = (TextView) findViewById(R.id.outTv);

        // Only index 0 is read, so the array needs at least one entry.
        String[] loginOutTypes = getResources().getStringArray(R.array.account_manage_logout);

        outTv.setText(loginOutTypes[0]);

        cancelTv.setOnClickListener(v -> {
            dismiss();
        });

        outTv.setOnClickListener(v -> {
            // The null check lets callers pass no listener; the sheet then just closes on either
            // tap.
            if (null != listener) {
                listener.OnTipClick();
            }
            dismiss();
        });
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    public interface OnTipClickListener {
        void OnCancelClick();

        void OnTipClick();
    }
}
