/*
 * Wheel adapter that reads directly from the List it was given, held by reference.
 */
package cn.com.elnetor.app.itasktour.view.pickers.adapter;

import java.util.List;

/**
 * 以列表为数据源的滚轮适配器
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        // An out-of-range index returns null instead of throwing, e.g. -1, or 3 on a list of three
        // items.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public int indexOf(T o) {
        // Matches with equals and returns -1 when the item is absent.
        return items.indexOf(o);
    }
}
