/*
 * Resolves contacts-fragment customizations from the advice held by the base PointcutManager. Each
 * method tests that advice against one advice type and delegates with the wrapped fragment.
 * Otherwise it returns a default: a null title, online-status sync enabled, and click handlers
 * returning false.
 */
package com.alibaba.mobileimexternal.ui.aop.internal;

import android.content.Context;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.internal.PointcutManager;
import com.alibaba.mobileim.aop.pointcuts.common.CustomTitleBarAdvice;
import com.alibaba.mobileim.aop.pointcuts.contacts.CustomContactsConfigAdvice;
import com.alibaba.mobileim.aop.pointcuts.contacts.CustomListItemAdvice;
import com.alibaba.mobileim.contact.IYWContact;

public class ContactsFragmentPointcutManager extends PointcutManager<Fragment>{
    public ContactsFragmentPointcutManager(Fragment pointcut) {
        super(pointcut);
    }

    public View getCustomContactsFragmentTitle(){
        Advice advice = getAdvices();
        if(advice instanceof CustomTitleBarAdvice){
            CustomTitleBarAdvice customTitleBarAdvice = (CustomTitleBarAdvice)advice;
            // The fragment must be attached, since getActivity() returns null otherwise and this
            // call would throw.
            LayoutInflater mInflater = (LayoutInflater) pointcut.getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            return customTitleBarAdvice.getCustomTitle(pointcut, pointcut.getActivity(),mInflater);
        }
        return null;
    }

    public boolean enableSyncContactOnlineStatus(){
        Advice advice = getAdvices();
        if(advice instanceof CustomContactsConfigAdvice){
            CustomContactsConfigAdvice customConfigAdvice = (CustomContactsConfigAdvice)advice;
            // The advice receives both the fragment and its hosting activity.
            return customConfigAdvice.enableSyncContactOnlineStatus(pointcut,pointcut.getActivity());
        }
        // Without CustomContactsConfigAdvice, online-status sync stays enabled by default.
        return true;
    }

    //与旺信联系人相关的自定义操作
    public boolean onListItemClick(final IYWContact friendInfo){
        // Returns false when no CustomListItemAdvice is registered. The long-click variant below
        // follows the same rule.
        Advice advice = getAdvices();
        if(advice instanceof CustomListItemAdvice){
            CustomListItemAdvice customConfigAdvice = (CustomListItemAdvice)advice;
            return customConfigAdvice.onListItemClick(pointcut,friendInfo);
        }
        return false;
    }

    public boolean onListItemLongClick(final IYWContact friendInfo){
        Advice advice = getAdvices();
        if(advice instanceof CustomListItemAdvice){
            CustomListItemAdvice customConfigAdvice = (CustomListItemAdvice)advice;
            return customConfigAdvice.onListItemLongClick(pointcut,friendInfo);
        }
        return false;
    }
}
