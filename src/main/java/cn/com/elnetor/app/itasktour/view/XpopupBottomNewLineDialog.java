/*
 * Shows a bottom sheet offering four trip kinds, labelled from the add_spot_trip string array, and
 * reports the chosen one to the listener given to the constructor. BottomPopupView inflates the
 * layout named by getImplLayoutId, limits the height through getMaxHeight and calls onCreate,
 * which binds the five text views and wires their clicks. Each of the four choice rows calls its
 * listener method and then dismisses, while the cancel row only dismisses.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;

import com.lxj.xpopup.core.BottomPopupView;

public class XpopupBottomNewLineDialog extends BottomPopupView {
    private TextView cancelTv, basicsTv, professionalTv, treasureTv, traceTv;

    /**
     * Must not be null, because every choice row's click handler calls it without a check.
     */
    private OnTipClickListener mListener;

    public interface OnTipClickListener {
        void onBasicsClick();

        void onProfessionalClick();

        void onTreasureClick();

        void onTraceClick();
    }

    public XpopupBottomNewLineDialog(@NonNull Context context, OnTipClickListener listener) {
        super(context);
        this.mListener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_bottom_new_line_layout;
    }

    @Override
    protected int getMaxHeight() {
        // The cap is 85% of XPopupUtils.getScreenHeight, truncated to int. For example, 2000 gives 1700.
        return (int) (com.lxj.xpopup.util.XPopupUtils.getScreenHeight(getContext()) * 0.85f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // The views are looked up here, after super.onCreate, once the layout from getImplLayoutId
        // is in place.
        cancelTv = findViewById(R.id.cancelTv);
        basicsTv = findViewById(R.id.basicsTv);
        professionalTv = findViewById(R.id.professionalTv);
        treasureTv = findViewById(R.id.treasureTv);
        traceTv = findViewById(R.id.traceTv);

        // The array needs at least four entries, since indices 0 to 3 map in order to basics,
        // professional, treasure and trace; fewer entries throw ArrayIndexOutOfBoundsException
        // here.
        String[] array = getResources().getStringArray(R.array.add_spot_trip);
        basicsTv.setText(array[0]);
        professionalTv.setText(array[1]);
        treasureTv.setText(array[2]);
        traceTv.setText(array[3]);


        cancelTv.setOnClickListener(v -> dismiss());

        // The listener runs before dismiss, so it is called while the popup is still showing.
        basicsTv.setOnClickListener(v -> {
            mListener.onBasicsClick();
            dismiss();
        });
        professionalTv.setOnClickListener(v -> {
            mListener.onProfessionalClick();
            dismiss();
        });
        treasureTv.setOnClickListener(v -> {
            mListener.onTreasureClick();
            dismiss();
        });
        traceTv.setOnClickListener(v -> {
            mListener.onTraceClick();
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
