/*
 * Callback reporting the picked item together with its position.
 */
package cn.com.elnetor.app.itasktour.view.pickers.listeners;

public interface OnItemPickListener<T> {

	void onItemPicked(int position, T item);

}
