/*
 * Connects the shared SelfHelpMenuCache with the self-help menu content provider for one account.
 * Writes update the cache first and then write or delete the matching database row, and
 * single-shop lookups read only the cache. In this class, menus persisted earlier reach the cache
 * only through initSelfHelpMenu. getAllMenuJson is the one read that goes straight to the
 * database, returning every stored menu through the callback.
 */
package com.alibaba.mobileim.gingko.presenter.selfhelpmenu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.lib.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.SelfHelpMenuConstant;
import com.alibaba.mobileim.lib.model.selfhelpmenu.SelfHelpMenu;
import com.alibaba.mobileim.lib.model.selfhelpmenu.SelfHelpMenuDBModel;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.TaskReceiverMgr;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.IWxCallback;

import java.util.ArrayList;
import java.util.List;

public class SelfHelpMenuManager implements ISelfHelpMenuManager {
    private Account account;
    private Context context;
    /**
     * Process-wide singleton, so every SelfHelpMenuManager instance reads and writes the same
     * entries.
     */
    private SelfHelpMenuCache cache;

    public SelfHelpMenuManager(Account _account, Context _context) {
        account = _account;
        context = _context;
        cache = SelfHelpMenuCache.getInstance();
    }

    public void initSelfHelpMenu() {
        cache.initCache(account, context);
    }

    @Override
    public void getAllMenuJson(final IWxCallback callback) {
        // Reads all rows on a WXThreadPoolMgr task and calls back from inside that task. onSuccess
        // gets a List<SelfHelpMenu> holding only menus with a non-empty shop ID; the list can be
        // empty when every row is filtered out. onError(-1, ...) is used only when the query
        // yields no cursor or no rows.
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = DataBaseUtils.doContentResolverQueryWrapper(context, SelfHelpMenuConstant.WxSelfHelpMenu.CONTENT_URI,
                            account.getLid(), null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        List<SelfHelpMenu> UIMenuList = new ArrayList<SelfHelpMenu>();
                        do {
                            String shopConversationId = cursor
                                    .getString(cursor.getColumnIndex("shopConversationId"));
                            String selfMenuJson = cursor.getString(cursor
                                    .getColumnIndex("selfMenuJson"));
                            SelfHelpMenu menu = new SelfHelpMenu(shopConversationId, selfMenuJson);
                            if (!TextUtils.isEmpty(menu.getShopId())) {
                                UIMenuList.add(menu);
                            }
                        } while (cursor.moveToNext());

                        if (null != callback) {
                          //ShopId-menuJson
                            callback.onSuccess(UIMenuList);
                        }
                    } else {
                        if (null != callback) {
                            callback.onError(-1, "DB中暂无数据");
                        }
                    }

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    @Override
    public SelfHelpMenu getMenuForShop(String shopConversationId) {
        SelfHelpMenu menu = cache.getItem(shopConversationId);
        return menu;
    }

    @Override
    public void getMenusFromServer(final String shopConversationId, final IWxCallback callback) {
        //直接返回缓存数据
        TaskReceiverMgr.getInstance().beginTask(7, shopConversationId, new Runnable() {

            @Override
            public void run() {
                SelfHelpMenu shopMenu = cache.getItem(shopConversationId);
                if (null != callback) {
                    if (null != shopMenu) {
                        callback.onSuccess(shopMenu);
                    } else {
                        callback.onError(-1, "查询环节失败了");
                    }
                }

            }
        });
    }

    /**
     * 更新自助菜单
     */
    @Override
    public void addSelfMenu(String conversationId, String menuJson, long revision) {
        SelfHelpMenu oldMenu = cache.getItem(conversationId);
        // When a cached menu exists, the new menu JSON is empty and the cached chat background is
        // empty too, both cache entry and row are removed instead of stored. With no cached entry,
        // an empty menu JSON is still stored.
        if (oldMenu != null && TextUtils.isEmpty(menuJson) && TextUtils.isEmpty(oldMenu.getChatBgJsonData())) {
            //菜单与聊天背景均为空，清除本地数据
            deleteSelfMenu(conversationId);
            return;
        }
        if (oldMenu == null) {
            oldMenu = new SelfHelpMenu(conversationId, menuJson, revision);
            // A new entry starts with an empty chat background, which keeps the deletion rule
            // above reachable on the next empty update.
            oldMenu.setChatBgJsonData("");
            cache.addItem(conversationId, oldMenu);
        } else {
            // The cache updates its stored instance in place, and oldMenu is that same instance,
            // so the row built below carries the new JSON and revision while keeping the old chat
            // background.
            cache.addItem(conversationId, menuJson, oldMenu.getChatBgJsonData(), revision);
        }

        // The row is built from oldMenu after the cache update, which is why this step must follow
        // it.
        SelfHelpMenuDBModel model = oldMenu.parseToSelfHelpMenuDBModel();
        ContentValues values = model.getContentValues();
        DataBaseUtils.replaceValue(context, SelfHelpMenuConstant.WxSelfHelpMenu.CONTENT_URI, account.getLid(), values);
    }

    @Override
    public void addSelfMenu(SelfHelpMenu menu) {
        // Copies the menu's fields into the cache rather than caching this object, so an existing
        // cached instance stays the one getMenuForShop returns; the row is then built from the
        // passed menu.
        cache.addItem(menu.getShopId(), menu.getMenuJson(), menu.getChatBgJsonData(), menu.getLastUpdateTime());
        SelfHelpMenuDBModel model = menu.parseToSelfHelpMenuDBModel();
        ContentValues values = model.getContentValues();
        DataBaseUtils.replaceValue(context, SelfHelpMenuConstant.WxSelfHelpMenu.CONTENT_URI, account.getLid(), values);
    }

    @Override
    public void deleteSelfMenu(SelfHelpMenu menu) {
        // A null menu is ignored; otherwise the row is deleted by matching shopConversationId
        // against the menu's shop ID.
        if (menu != null) {
            cache.removeItem(menu.getShopId());
            DataBaseUtils.deleteValue(context, SelfHelpMenuConstant.WxSelfHelpMenu.CONTENT_URI, account.getLid(),
                    "shopConversationId=?", new String[] { menu.getShopId() });
        }
    }

    @Override
    public void deleteSelfMenu(String conversationId) {
        // An empty ID is ignored, so nothing is removed from the cache or the database.
        if (!TextUtils.isEmpty(conversationId)) {
            cache.removeItem(conversationId);
            DataBaseUtils.deleteValue(context, SelfHelpMenuConstant.WxSelfHelpMenu.CONTENT_URI, account.getLid(),
                    "shopConversationId=?", new String[] { conversationId });
        }
    }
}
