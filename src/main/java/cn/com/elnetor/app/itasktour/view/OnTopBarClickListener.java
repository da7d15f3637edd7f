/*
 * Callbacks for taps on a top bar's left and right buttons.
 */
package cn.com.elnetor.app.itasktour.view;

public interface OnTopBarClickListener {
    public void onLeftButtonClick();

    public void onRightButtonClick();

}
