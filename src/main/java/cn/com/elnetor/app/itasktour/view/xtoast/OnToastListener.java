/*
 * XToast fires these callbacks once when its window is added and once when that window is removed.
 */
package cn.com.elnetor.app.itasktour.view.xtoast;

/**
 * 吐司显示、消失的监听
 */
public interface OnToastListener {

    void onShow(XToast toast);

    void onDismiss(XToast toast);
}
