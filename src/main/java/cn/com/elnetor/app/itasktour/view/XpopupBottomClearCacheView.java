/*
 * Bottom sheet with a cancel label and an action label set to R.string.delete; tapping the action
 * calls OnTipClickListener.onTipClick and then dismisses, while cancel only dismisses without
 * notifying the listener.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;

import com.lxj.xpopup.core.BottomPopupView;

public class XpopupBottomClearCacheView extends BottomPopupView {
    TextView cancelTv;
    TextView outTv;

    private OnTipClickListener mListener;

    public XpopupBottomClearCacheView(@NonNull Context context, OnTipClickListener listener) {
        super(context);
        this.mListener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_bottom_clear_cache_layout;
    }

    @Override
    protected int getMaxHeight() {
        // Same 85% screen-height cap as the other bottom sheets, truncated to whole pixels.
        return (int) (com.lxj.xpopup.util.XPopupUtils.getScreenHeight(getContext()) * 0.85f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        cancelTv = (TextView) findViewById(R.id.cancelTv);
        outTv = (TextView) findViewById(R.id.outTv);

        outTv.setText(R.string.delete);

        cancelTv.setOnClickListener(v -> {
            dismiss();
        });

        outTv.setOnClickListener(v -> {
            // mListener is used with no null check, so the constructor must receive a non-null
            // listener for this tap to work.
            mListener.onTipClick();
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
        void onCancelClick();
        void onTipClick();
    }
}
