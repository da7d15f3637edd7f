/*
 * Shows one permission explanation at a time as an XToast near the top of the screen, through a
 * lazily created shared instance. showPermissionTip first cancels any tip still held, then fills
 * the layout's two text views with the title and message.
 */
package cn.com.elnetor.app.itasktour.util;

import android.app.Activity;
import android.view.Gravity;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.view.xtoast.XToast;

public class PermissionToast {
    private static PermissionToast instance;

    /**
     * Double-checked creation: the lock is taken only while the instance is still null.
     */
    public static PermissionToast getInstance() {
        if (instance == null) {
            synchronized (PermissionToast.class) {
                if (instance == null) {
                    instance = new PermissionToast();
                }
            }
        }
        return instance;
    }

    private PermissionToast(){}

    /**
     * The tip currently shown, so the next call or cancelToast can dismiss it; null when none is
     * held.
     */
    private XToast toast;

    public void cancelToast(){
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public void showPermissionTip(Activity activity, String alertTitle,String alertMessage) {
        cancelToast();
        toast = new XToast<>(activity)
                // 设置布局资源
                .setView(R.layout.xtoast_show_permission_desc_view)
                // 设置对齐方式
                .setGravity(Gravity.TOP)
                // 设置 x 轴偏移
                .setXOffset(0)
                // 设置 y 轴偏移
                .setYOffset(10)
                // 不使用动画
                .setAnimStyle(0)
                .setText(android.R.id.text1, alertTitle)
                .setText(android.R.id.text2,alertMessage)
                .show();
    }
}
