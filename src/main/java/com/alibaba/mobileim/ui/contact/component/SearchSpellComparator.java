/*
 * Orders searchable entries for display: null entries last, then entries with empty show names
 * last, then names not starting with a Chinese character before those that do, and within each
 * group by a Chinese-locale collator on the show name.
 */
package com.alibaba.mobileim.ui.contact.component;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.contact.ISearchable;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class SearchSpellComparator implements Comparator<ISearchable> {

	// 中文&&字母比较
	private final Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(ISearchable obj1, ISearchable obj2) {

		if (obj1 == null) {
			if (obj2 == null) {
				return 0;
			} else {
				return 1;
			}
		}

		if (obj2 == null) {
			return -1;
		}

		if (TextUtils.isEmpty(obj1.getShowName())) {
			if (TextUtils.isEmpty(obj2.getShowName())) {
				// 都为空
				return 0;
			} else {
				// obj1为空，obj2不为空
				return 1;
			}
		} else if (TextUtils.isEmpty(obj2.getShowName())) {
			// obj1不为空，obj2为空
			return -1;
		}

		boolean isObj1FirstCHnese = obj1.isFirstCharChinese();
		boolean isObj2FirstCHnese = obj2.isFirstCharChinese();

		if (isObj1FirstCHnese && (!isObj2FirstCHnese)) {
			// obj1首字母为汉字，obj2首字母非汉字，obj2靠前
			return 1;
		} else if ((!isObj1FirstCHnese) && isObj2FirstCHnese) {
			// obj1首字母非汉字，obj2首字母为汉字，obj1靠前
			return -1;
		}

		// Reached only when both names are non-empty and isFirstCharChinese gives the same answer
		// for both.
		return collator.compare(obj1.getShowName(), obj2.getShowName());
	}
}
