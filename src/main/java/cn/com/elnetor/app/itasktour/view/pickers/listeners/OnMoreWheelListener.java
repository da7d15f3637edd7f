/*
 * Callbacks fired as each of three wheels scrolls, passing its index and text.
 */
package cn.com.elnetor.app.itasktour.view.pickers.listeners;

public interface OnMoreWheelListener {
    void onFirstWheeled(int index, String item);

    void onSecondWheeled(int index, String item);

    void onThirdWheeled(int index, String item);
}
