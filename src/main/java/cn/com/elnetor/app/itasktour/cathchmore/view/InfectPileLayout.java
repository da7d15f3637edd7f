/*
 * Behaves exactly like its parent; only the overridden frameColor() changes, and the inherited
 * setUrls picks it up when building the avatars.
 */
package cn.com.elnetor.app.itasktour.cathchmore.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 结算列表里变异者的头像堆（红色边框）。
 */
public class InfectPileLayout extends FugitivePileLayout {

    public InfectPileLayout(Context context) {
        super(context);
    }

    public InfectPileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfectPileLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String frameColor() {
        return "#FF477A";
    }
}
