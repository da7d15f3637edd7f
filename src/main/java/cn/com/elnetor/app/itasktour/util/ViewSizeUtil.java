/*
 * Writes pixel sizes and margins into a view's LayoutParams and reapplies them with
 * setLayoutParams so the change takes effect; setViewSize and setMargins only forward.
 */
package cn.com.elnetor.app.itasktour.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * 按屏幕比例算好的像素尺寸和边距直接写进视图的 LayoutParams。
 */
public class ViewSizeUtil {

    /** 0 keeps that side as it is (callers size one side only, e.g. setSize(list, w, 0)). */
    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view not yet attached to a parent may have no params, so wrap_content on both sides is
        // the starting point then.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Only 0 is skipped, so negative constants such as MATCH_PARENT are still written.
        if (width != 0) lp.width = width;
        if (height != 0) lp.height = height;
        view.setLayoutParams(lp);
    }

    public static void setViewSize(View view, int width, int height) {
        setSize(view, width, height);
    }

    /**
     * parentType 是父布局的类名（如 "RelativeLayout"），只用于说明；边距写入任何
     * MarginLayoutParams。
     */
    public static void setLayoutMargins(String parentType, View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Null or non-margin params leave the view unchanged and raise no error.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, right, bottom);
            view.setLayoutParams(lp);
        }
    }

    public static void setMargins(String parentType, View view, int left, int top, int right, int bottom) {
        setLayoutMargins(parentType, view, left, top, right, bottom);
    }
}
