/*
 * A draggable floating button that adds only constructors; dragging, edge snapping and click
 * handling all come from DragFloatActionView, which each constructor forwards to unchanged.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 追踪游戏里可拖动的悬浮按钮（如麦克风开关）。
 */
public class DragFloatActionButton extends DragFloatActionView {

    public DragFloatActionButton(Context context) {
        super(context);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
