/*
 * Bottom sheet whose rows come from the caller's items array: one entry shows only saveTv, two or
 * more show scanTv above saveTv. Taps on saveTv and scanTv call onSavePhotoClick and
 * onScanQRCodeClick, then dismiss; cancelTv only dismisses.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;

import com.lxj.xpopup.core.BottomPopupView;

public class XpopupBottomLongPressScanQRCodeDialog extends BottomPopupView {
    private TextView scanTv;
    private TextView saveTv;
    private TextView cancelTv;
    /**
     * Set once in the constructor and read in onCreate; it must be non-null and hold at least one
     * entry.
     */
    private String[] items;
    private View scanView;

    private OnTipClickListener mListener;

    public XpopupBottomLongPressScanQRCodeDialog(@NonNull Context context, String[] items, OnTipClickListener listener) {
        super(context);
        this.items = items;
        this.mListener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_bottom_long_press_scan_qrcode_layout;
    }

    @Override
    protected int getMaxHeight() {
        return (int) (com.lxj.xpopup.util.XPopupUtils.getScreenHeight(getContext()) * 0.85f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        scanTv = (TextView) findViewById(R.id.scanTv);
        saveTv = (TextView) findViewById(R.id.saveTv);
        cancelTv = (TextView) findViewById(R.id.cancelTv);
        scanView = (View) findViewById(R.id.scanView);

        // One entry goes to saveTv and hides scanTv with scanView. Otherwise items[0] labels
        // scanTv and items[1] saveTv, entries past the second are ignored, and an empty array
        // reaches the else branch and throws ArrayIndexOutOfBoundsException at items[0].
        if (items.length == 1) { //展示单个
            scanTv.setVisibility(GONE);
            scanView.setVisibility(GONE);
            saveTv.setText(items[0]);
        } else {//展示多个
            scanTv.setVisibility(VISIBLE);
            scanView.setVisibility(VISIBLE);
            scanTv.setText(items[0]);
            saveTv.setText(items[1]);
        }

        cancelTv.setOnClickListener(v -> {
            dismiss();
        });

        saveTv.setOnClickListener(v -> {
            mListener.onSavePhotoClick();
            dismiss();
        });

        // Registered even when scanTv is GONE; a gone view takes no taps, so this callback fires
        // only when items has two or more entries.
        scanTv.setOnClickListener(v -> {
            mListener.onScanQRCodeClick();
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
        void onSavePhotoClick();

        void onScanQRCodeClick();
    }
}
