// Stand-in for the IM SDK's CustomListItemAdvice: an app's handling of clicks on the contacts list.
package com.alibaba.mobileim.aop.pointcuts.contacts;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.contact.IYWContact;

public interface CustomListItemAdvice extends Advice {
    /** true 表示已处理 */
    boolean onListItemClick(Fragment fragment, IYWContact contact);

    boolean onListItemLongClick(Fragment fragment, IYWContact contact);
}
