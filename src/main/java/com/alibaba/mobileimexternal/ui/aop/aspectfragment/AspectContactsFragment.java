/*
 * Fragment base for the contacts list that resolves title, online-status sync and item-click hooks
 * through pointcut managers. registerAdvice places UI advice and operation advice each in its own
 * manager, and anything else in a shared fallback manager. The getters prefer the dedicated
 * manager and fall back to the shared one while no dedicated advice has been registered.
 */
package com.alibaba.mobileimexternal.ui.aop.aspectfragment;

import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMContactsOperation;
import com.alibaba.mobileim.aop.custom.IMContactsUI;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileimexternal.ui.aop.internal.ContactsFragmentPointcutManager;

public abstract class AspectContactsFragment extends IMBaseFragment implements Pointcut{
    /**
     * Fallback manager for advice that is neither IMContactsUI nor IMContactsOperation. It is
     * created once, together with the fragment.
     */
    private final ContactsFragmentPointcutManager pointcutManager = new ContactsFragmentPointcutManager(this);
    /**
     * Stays null until UI advice arrives. Each later UI registration replaces it with a fresh
     * manager, so only the latest UI advice is consulted; opPointcutManager behaves the same way
     * for operation advice.
     */
    private ContactsFragmentPointcutManager uiPointcutManager = null;
    private ContactsFragmentPointcutManager opPointcutManager = null;
    
    /**
     * IMContactsUI is tested first, so an advice implementing both interfaces is treated only as
     * UI advice.
     */
    @Override
    public void registerAdvice(Advice advice) {
        if (advice instanceof IMContactsUI) {
            uiPointcutManager = new ContactsFragmentPointcutManager(this);
            uiPointcutManager.registerAdvice(advice);
        } else if (advice instanceof IMContactsOperation) {
            opPointcutManager = new ContactsFragmentPointcutManager(this);
            opPointcutManager.registerAdvice(advice);
        } else {
            pointcutManager.registerAdvice(advice);
        }
    }

    /**
     * Example: with only a generic advice registered, uiPointcutManager is null and the title hook
     * reads from pointcutManager instead.
     */
    private ContactsFragmentPointcutManager getUiPointcutManager() {
        return uiPointcutManager != null ? uiPointcutManager : pointcutManager;
    }
    
    private ContactsFragmentPointcutManager getOpPointcutManager() {
        return opPointcutManager != null ? opPointcutManager : pointcutManager;
    }
    
    public View getCustomContactsFragmentTitle(){
      return getUiPointcutManager().getCustomContactsFragmentTitle();
    }
    
    public boolean enableSyncContactOnlineStatus(){
        return getOpPointcutManager().enableSyncContactOnlineStatus();
    }

    //与旺信联系人相关的自定义操作
    public boolean onListItemClick(final IYWContact friendInfo){
        return getOpPointcutManager().onListItemClick(friendInfo);
    }

    public boolean onListItemLongClick(final IYWContact friendInfo){
        return getOpPointcutManager().onListItemLongClick(friendInfo);
    }
}
