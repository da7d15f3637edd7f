/*
 * Two-option bottom sheet that reuses xpopup_bottom_edit_trip_layout but labels its rows from
 * point_trip_edit; a tap on item1 or item2 calls the matching listener method and then dismisses,
 * and cancel dismisses with no callback.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;

import com.lxj.xpopup.core.BottomPopupView;

public class XpopupBottomEditTripPointDialog extends BottomPopupView {
    private TextView cancelTv;
    private TextView item1;
    private TextView item2;

    private OnTipClickListener mListener;

    public XpopupBottomEditTripPointDialog(@NonNull Context context, OnTipClickListener listener) {
        super(context);
        this.mListener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        // Shares its layout with XpopupBottomEditTripDialog, so both rely on the ids cancelTv,
        // item1 and item2 existing there.
        return R.layout.xpopup_bottom_edit_trip_layout;
    }

    @Override
    protected int getMaxHeight() {
        return (int) (com.lxj.xpopup.util.XPopupUtils.getScreenHeight(getContext()) * 0.85f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        cancelTv = (TextView) findViewById(R.id.cancelTv);

        item1 = (TextView) findViewById(R.id.item1);
        item2 = (TextView) findViewById(R.id.item2);


        // point_trip_edit must have at least two entries, taken in order for item1 and item2.
        String[] editPointTypes = getResources().getStringArray(R.array.point_trip_edit);

        item1.setText(editPointTypes[0]);
        item2.setText(editPointTypes[1]);


        cancelTv.setOnClickListener(v -> dismiss());
        item1.setOnClickListener(v -> {
            // mListener has no null check, so the constructor must receive a listener; it is
            // called before dismiss().
            mListener.onItem1Click();
            dismiss();
        });
        item2.setOnClickListener(v -> {
            mListener.onItem2Click();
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
        void onItem1Click();

        void onItem2Click();
    }
}
