/*
 * One row type for a list: its layout, which items it handles, and how it binds them.
 */
package cn.com.elnetor.app.itasktour.view.listadapter.base;

import cn.com.elnetor.app.itasktour.view.listadapter.ViewHolder;


public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);

}
