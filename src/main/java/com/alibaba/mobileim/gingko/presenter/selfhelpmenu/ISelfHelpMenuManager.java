/*
 * Declares the operations for reading, storing and deleting shop self-help menus keyed by shop
 * conversation ID; menu lookups return the menu directly, while the bulk and per-shop queries
 * report results through IWxCallback.
 */
package com.alibaba.mobileim.gingko.presenter.selfhelpmenu;

import com.alibaba.mobileim.lib.model.selfhelpmenu.SelfHelpMenu;
import com.alibaba.wxlib.util.IWxCallback;

public interface ISelfHelpMenuManager {
    public void getAllMenuJson(IWxCallback callback);
    public SelfHelpMenu getMenuForShop(String shopConversationId);
    public void getMenusFromServer(final String shopConversationId, IWxCallback callback);
    public void addSelfMenu(String shopConversationId, String menuJson, long revision);
    public void addSelfMenu(SelfHelpMenu menu);
    public void deleteSelfMenu(SelfHelpMenu menu);
    public void deleteSelfMenu(String shopConversationId);

}
