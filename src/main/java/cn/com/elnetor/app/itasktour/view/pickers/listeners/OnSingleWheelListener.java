/*
 * Callback fired as a single wheel scrolls, with the new index and text.
 */
package cn.com.elnetor.app.itasktour.view.pickers.listeners;

public interface OnSingleWheelListener {
	
	void onWheeled(int index, String item);
	
}
