/*
 * Keeps one process-wide in-memory map from shop conversation ID to SelfHelpMenu. The map is
 * filled from the self-help menu content provider for an account and then edited by callers. Every
 * read and write of the map synchronizes on the map itself, so threads never see a half-written
 * HashMap. initCache replaces the contents from the database on a WXThreadPoolMgr task, while
 * addItem, removeItem and getItem work on the map alone and never touch the database.
 */
package com.alibaba.mobileim.gingko.presenter.selfhelpmenu;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.lib.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.SelfHelpMenuConstant;
import com.alibaba.mobileim.lib.model.selfhelpmenu.SelfHelpMenu;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.HashMap;

public class SelfHelpMenuCache {
    /**
     * Guarded by its own monitor in every method below; keys are shop conversation IDs.
     */
    private final HashMap<String, SelfHelpMenu> selfMenuCache = new HashMap<String, SelfHelpMenu>();

    private SelfHelpMenuCache() {
        selfMenuCache.clear();
    }

    /**
     * Lazy holder idiom: INSTANCE is created when SelfMenuCacheHolder is first loaded, which
     * happens on the first getInstance call.
     */
    public static SelfHelpMenuCache getInstance() {
        return SelfMenuCacheHolder.INSTANCE;
    }

    public static final class SelfMenuCacheHolder {
        private static SelfHelpMenuCache INSTANCE = new SelfHelpMenuCache();
    }

    /**
     * Clears the map and reloads it with the rows stored under the account's lid. The work runs on
     * a WXThreadPoolMgr task, so this method can return before loading ends. The lock is taken per
     * put rather than for the whole load, so a getItem during loading can miss rows not yet read.
     */
    public void initCache(final Account account, final Context context) {
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

            @Override
            public void run() {
                synchronized (selfMenuCache) {
                    selfMenuCache.clear();
                }
                Cursor cursor = null;
                try {
                    cursor = DataBaseUtils.doContentResolverQueryWrapper(context, SelfHelpMenuConstant.WxSelfHelpMenu.CONTENT_URI,
                            account.getLid(), null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String shopConversationId = cursor
                                    .getString(cursor.getColumnIndex("shopConversationId"));
                            String selfMenuJson = cursor.getString(cursor
                                    .getColumnIndex("selfMenuJson"));
                            String chatBgJson = cursor.getString(cursor
                                    .getColumnIndex("chatBgJson"));
                            long revision = cursor.getLong(cursor
                                    .getColumnIndex("lastUpdateTime"));
                            // Rows with an empty conversation ID or empty menu JSON are skipped,
                            // so a row holding only a chat background never reaches the cache
                            // here.
                            if (!TextUtils.isEmpty(shopConversationId) && !TextUtils.isEmpty(selfMenuJson)) {
                                SelfHelpMenu menu = new SelfHelpMenu(shopConversationId, selfMenuJson);
                                menu.setChatBgJsonData(chatBgJson);
                                menu.setLastUpdateTime(revision);
                                synchronized (selfMenuCache) {
                                    selfMenuCache.put(shopConversationId, menu);
                                }
                            }

                        } while (cursor.moveToNext());
                    }
                } finally {
                    // Closing in finally releases the cursor even when reading a row throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }
        }, false);

    }

    /**
     * Returns null and changes nothing when the ID is empty. An existing entry is updated in place
     * (revision, menu JSON, chat background, then reInit), so any caller already holding that
     * instance sees the new values. Otherwise a new menu is stored. The return value is the
     * instance now in the map.
     */
    public SelfHelpMenu addItem(String shopConversationId, String menuJson, String chatBgJson, long revision) {
        SelfHelpMenu selfMenu = null;
        if (!TextUtils.isEmpty(shopConversationId)) {
            synchronized (selfMenuCache) {
                if (selfMenuCache.containsKey(shopConversationId)) {
                    selfMenuCache.get(shopConversationId).setLastUpdateTime(revision);
                    selfMenuCache.get(shopConversationId).setMenuJson(menuJson);
                    selfMenuCache.get(shopConversationId).setChatBgJsonData(chatBgJson);
                    selfMenuCache.get(shopConversationId).reInit();
                    selfMenu = selfMenuCache.get(shopConversationId);
                } else {
                    SelfHelpMenu menu = new SelfHelpMenu(shopConversationId, menuJson, chatBgJson, revision);
                    selfMenuCache.put(shopConversationId, menu);
                    selfMenu = menu;
                }
            }
        }
        return selfMenu;
    }

    /**
     * Stores the given menu with no check on the key and returns the entry it replaced, or null if
     * there was none.
     */
    public SelfHelpMenu addItem(String converstionId, SelfHelpMenu menu) {
        SelfHelpMenu selfMenu = null;
        synchronized (selfMenuCache) {
            selfMenu = selfMenuCache.put(converstionId, menu);
        }
        return selfMenu;
    }

    /**
     * Returns the removed menu, or null when the ID was not cached.
     */
    public SelfHelpMenu removeItem(String conversationId) {
        SelfHelpMenu selfMenu = null;
        synchronized (selfMenuCache) {
            if (selfMenuCache.containsKey(conversationId)) {
                selfMenu = selfMenuCache.remove(conversationId);
            }
        }
        return selfMenu;
    }

    public SelfHelpMenu getItem(String conversationId) {
        synchronized (selfMenuCache) {
            return selfMenuCache.get(conversationId);
        }
    }

}
