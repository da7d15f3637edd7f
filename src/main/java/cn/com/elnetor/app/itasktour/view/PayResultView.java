/*
 * A relative layout that shows a finished-payment screen from the view_finish_pay layout, with its
 * title text set through setData. Every constructor inflates the layout and caches the title view,
 * so setData can be called right after construction.
 */
package cn.com.elnetor.app.itasktour.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;

public class PayResultView extends RelativeLayout {
    public static final int ALARM_START_COLOR = 1;
    public static final int ALARM_END_COLOR = 2;
    protected Context mContext;

    public PayResultView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public PayResultView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        mContext = context;
        initView();
    }

    @SuppressLint("NewApi")
    public PayResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        mContext = context;
        initView();
    }

    @SuppressLint("NewApi")
    public PayResultView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initView();
    }

    private void initView() {
        // With a non-null root and no attach flag, inflate attaches the layout's views under this
        // view.
        LayoutInflater.from(mContext).inflate(R.layout.view_finish_pay, PayResultView.this);
        tvTitle = (TextView) findViewById(R.id.tv_trip_title);
    }

    private TextView tvTitle;

    /**
     * Overwrites the trip title; tvTitle is assigned in initView, which each constructor calls.
     */
    public void setData(String tittle) {
        tvTitle.setText(tittle);
    }

}
