/*
 * Extends SectionIndexer with calls to rebuild, clear, or update the index from an item.
 */
package com.alibaba.mobileim.ui.contact.component;

import android.widget.SectionIndexer;

/**
 * 索引 获取,根据这个可以得到联系人头
 *
 */
public interface IAdapterIndexer<T> extends SectionIndexer{
	void updateIndexer();
	void clearIndexr();
	void updateIndexer(T t);
}
