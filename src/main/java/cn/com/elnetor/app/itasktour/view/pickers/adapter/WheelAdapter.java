/*
 * Indexed item source for a wheel: item count, lookup by index, and reverse lookup.
 */
package cn.com.elnetor.app.itasktour.view.pickers.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);

}
