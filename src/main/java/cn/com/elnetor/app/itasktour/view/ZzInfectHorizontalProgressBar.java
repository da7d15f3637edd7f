/*
 * Subclass of ZzHorizontalProgressBar that only forwards the three constructors, so the base
 * class's drawing and setters apply unchanged.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 感染模式结算的人数条：变异者占的比例画成进度，其余是逃亡者的底色。
 */
public class ZzInfectHorizontalProgressBar extends ZzHorizontalProgressBar {

    public ZzInfectHorizontalProgressBar(Context context) {
        super(context);
    }

    public ZzInfectHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZzInfectHorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
