/*
 * Callback receiving three picked items of one type, first to third.
 */
package cn.com.elnetor.app.itasktour.view.pickers.listeners;

public interface OnMoreItemPickListener<T> {
    void onItemPicked(T first, T second, T third);

}
