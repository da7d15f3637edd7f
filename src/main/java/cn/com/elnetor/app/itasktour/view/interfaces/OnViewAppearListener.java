/*
 * Notifies a listener when the view at a given position appears or disappears.
 */
package cn.com.elnetor.app.itasktour.view.interfaces;

public interface OnViewAppearListener {
    void onViewAppear(int position);
    void onViewDisappear(int position);
}
