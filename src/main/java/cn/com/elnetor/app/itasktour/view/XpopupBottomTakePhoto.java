/*
 * Shows a bottom sheet for choosing between taking a photo and opening the album, with the labels
 * taken from the picture_pick string array. onCreate binds the three views once the layout is
 * inflated. Each option tap is sent to the listener and then dismisses the popup, while cancel
 * only dismisses it.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;

import com.lxj.xpopup.core.BottomPopupView;

public class XpopupBottomTakePhoto extends BottomPopupView {
    private TextView cancelTv, takePhotoTv, openAlbumTv;
    private OnTipClickListener mListener;

    public interface OnTipClickListener {
        void onTakePhotoClick();

        void onOpenAlbumClick();

        void onCancelClick();
    }

    public XpopupBottomTakePhoto(@NonNull Context context, OnTipClickListener listener) {
        super(context);
        this.mListener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_bottom_take_photo_layout;
    }

    @Override
    protected int getMaxHeight() {
        // 85% of XPopupUtils.getScreenHeight, truncated to int. For example, 1920 gives 1632.
        return (int) (com.lxj.xpopup.util.XPopupUtils.getScreenHeight(getContext()) * 0.85f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        cancelTv = findViewById(R.id.cancelTv);
        takePhotoTv = findViewById(R.id.takePhotoTv);
        openAlbumTv = findViewById(R.id.openAlbumTv);

        // Index 0 labels the take-photo row and index 1 labels the album row, so the array needs
        // at least two entries.
        String[] array = getResources().getStringArray(R.array.picture_pick);
        takePhotoTv.setText(array[0]);
        openAlbumTv.setText(array[1]);

        cancelTv.setOnClickListener(v -> {
            dismiss();
        });
        // The listener is called first and dismiss second; a null listener passed to the
        // constructor would throw here on a tap.
        takePhotoTv.setOnClickListener(v -> {
            mListener.onTakePhotoClick();
            dismiss();
        });
        openAlbumTv.setOnClickListener(v -> {
            mListener.onOpenAlbumClick();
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

}
