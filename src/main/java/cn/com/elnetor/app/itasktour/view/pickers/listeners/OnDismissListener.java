/*
 * Callback run on dismissal, receiving an untyped object argument.
 */
package cn.com.elnetor.app.itasktour.view.pickers.listeners;

public interface OnDismissListener {
    void onDismiss(Object r);
}
