/*
 * Shows a bottom sheet with two option rows and a cancel row, and reports taps to a listener. Only
 * cancel dismisses the popup. item1 and item2 forward to the listener and leave the popup open
 * unless something else closes it.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;

import com.lxj.xpopup.core.BottomPopupView;

public class XpopupBottomUploadVideoDialog extends BottomPopupView {
    private TextView cancelTv, item1, item2;
    /**
     * Both item click handlers call this without a check, so it must not be null.
     */
    private OnTipClickListener mListener;

    public interface OnTipClickListener {
        void onItem1Click();

        void onItem2Click();
    }

    public XpopupBottomUploadVideoDialog(@NonNull Context context, OnTipClickListener listener) {
        super(context);
        this.mListener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_bottom_upload_video_layout;
    }

    @Override
    protected int getMaxHeight() {
        // 85% of XPopupUtils.getScreenHeight, truncated to int. For example, 1000 gives 850.
        return (int) (com.lxj.xpopup.util.XPopupUtils.getScreenHeight(getContext()) * 0.85f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        cancelTv = findViewById(R.id.cancelTv);
        item1 = findViewById(R.id.item1);
        item2 = findViewById(R.id.item2);

        // Only index 1 is read, so the array needs at least two entries; item2's text is not set
        // here.
        String[] array = getResources().getStringArray(R.array.video_crop_or_upload);
        item1.setText(array[1]);

        cancelTv.setOnClickListener(v -> {
            dismiss();
        });
        // A tap on item1 goes to onItem2Click, and a tap on item2 goes to onItem1Click.
        item1.setOnClickListener(v -> {
            mListener.onItem2Click();
        });
        item2.setOnClickListener(v -> {
            mListener.onItem1Click();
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

}
