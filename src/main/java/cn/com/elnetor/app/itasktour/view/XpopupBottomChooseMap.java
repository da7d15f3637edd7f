/*
 * Shows a bottom sheet offering up to three map rows, gaodeTv, baiduTv and txTv, whose visibility
 * is fixed by three constructor flags. onCreate fills the labels from the map_pick array, hides
 * each row whose flag is false along with view1 or view2 as needed, and wires each row so a tap
 * calls the matching OnTipClickListener method and then closes the sheet.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;

import com.lxj.xpopup.core.BottomPopupView;

public class XpopupBottomChooseMap extends BottomPopupView {
    /**
     * Set only in the constructor and read only in onCreate, so they decide the rows once per
     * sheet.
     */
    private boolean isShowGaodeMap;
    private boolean isShowBaiduMap;
    private boolean isShowTxMap;
    private TextView cancelTv;
    private TextView gaodeTv;
    private TextView baiduTv;
    private TextView txTv;
    private View view1;
    private View view2;

    /**
     * Called with no null check in every click handler, so the listener passed to the constructor
     * must not be null.
     */
    private OnTipClickListener mListener;

    public XpopupBottomChooseMap(@NonNull Context context, boolean isShowGaodeMap, boolean isShowBaiduMap,
                                 boolean isShowTxMap, OnTipClickListener listener) {
        super(context);
        this.isShowGaodeMap = isShowGaodeMap;
        this.isShowBaiduMap = isShowBaiduMap;
        this.isShowTxMap = isShowTxMap;
        this.mListener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_bottom_choose_map_layout;
    }

    @Override
    protected int getMaxHeight() {
        // Caps the sheet at 85% of XPopupUtils.getScreenHeight. The cast truncates, e.g. 2001 * 0.85 =
        // 1700.85 gives 1700.
        return (int) (com.lxj.xpopup.util.XPopupUtils.getScreenHeight(getContext()) * 0.85f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        cancelTv = (TextView) findViewById(R.id.cancelTv);
        gaodeTv = findViewById(R.id.gaodeTv);
        baiduTv = findViewById(R.id.baiduTv);
        txTv = findViewById(R.id.txTv);

        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);

        // map_pick must hold at least three entries, read in order as the labels for gaodeTv,
        // baiduTv and txTv; a shorter array throws ArrayIndexOutOfBoundsException here.
        String[] mapTypes = getResources().getStringArray(R.array.map_pick);

        gaodeTv.setText(mapTypes[0]);
        baiduTv.setText(mapTypes[1]);
        txTv.setText(mapTypes[2]);

        // The nested branches reduce to one rule per view: each TextView follows its own flag,
        // view1 shows only when gaodeTv and baiduTv both do, and view2 shows only when txTv does
        // along with at least one of the other two. For example, flags (true, false, true) show
        // gaodeTv, view2 and txTv and hide view1 and baiduTv, while (false, false, true) show txTv
        // alone.
        if (isShowGaodeMap) { //高德地图已显示
            gaodeTv.setVisibility(View.VISIBLE);
            if (isShowBaiduMap) {//显示百度
                view1.setVisibility(View.VISIBLE);
                baiduTv.setVisibility(View.VISIBLE);
                if (isShowTxMap) {//三种地图
                    view2.setVisibility(View.VISIBLE);
                    txTv.setVisibility(View.VISIBLE);
                }else {
                    view2.setVisibility(View.GONE);
                    txTv.setVisibility(View.GONE);
                }
            } else {//不展示百度
                view1.setVisibility(View.GONE);
                baiduTv.setVisibility(View.GONE);
                if (isShowTxMap) {//展示腾讯
                    view2.setVisibility(View.VISIBLE);
                    txTv.setVisibility(View.VISIBLE);
                }else {
                    view2.setVisibility(View.GONE);
                    txTv.setVisibility(View.GONE);
                }
            }
        } else {//高德地图 不显示
            gaodeTv.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            if (isShowBaiduMap) {
                baiduTv.setVisibility(View.VISIBLE);
                if (isShowTxMap) {
                    view2.setVisibility(View.VISIBLE);
                    txTv.setVisibility(View.VISIBLE);
                }else {
                    view2.setVisibility(View.GONE);
                    txTv.setVisibility(View.GONE);
                }
            } else {
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                baiduTv.setVisibility(View.GONE);
                txTv.setVisibility(isShowTxMap ? View.VISIBLE : View.GONE);
            }
        }

        // Each handler notifies the listener before dismiss(), so the callback runs while the
        // sheet is still showing.
        cancelTv.setOnClickListener(v -> {
            mListener.onCancelClick();
            dismiss();
        });
        gaodeTv.setOnClickListener(v -> {
            mListener.onGaodeMapClick();
            dismiss();
        });
        baiduTv.setOnClickListener(v -> {
            mListener.onBaiduMapClick();
            dismiss();
        });
        txTv.setOnClickListener(v -> {
            mListener.onTxMapClick();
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

    /**
     * onCancelClick comes from cancelTv; the other three map one-to-one to the three map rows.
     */
    public interface OnTipClickListener {
        void onCancelClick();
        void onGaodeMapClick();
        void onBaiduMapClick();
        void onTxMapClick();
    }
}
