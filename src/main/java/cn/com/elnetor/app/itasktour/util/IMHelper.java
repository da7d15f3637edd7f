/*
 * Keeps the current user's IM kit in a static field. loginIM sets it, and
 * getTribeConversationUnReadCount reads it; until loginIM has run, the count is 0.
 */
package cn.com.elnetor.app.itasktour.util;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.YWConversation;

/**
 * 即时通讯（群聊、私聊）的入口：登录后持有当前用户的 IM 套件。
 */
public class IMHelper {

    /** IM 应用标识 */
    public static final String APP_KEY = "im_app_key_placeholder";

    public static YWIMKit mIMKit;

    /**
     * 以应用账号对应的 IM 账号登录，得到当前用户的 IM 套件。
     */
    public static void loginIM(String userId, String password) {
        // Replaces any earlier kit, so later calls act for this user and app key.
        mIMKit = (YWIMKit) YWAPI.getIMKitInstance(userId, APP_KEY);
    }

    /**
     * 群聊的未读消息数；还没登录 IM 或没有该群的会话时为 0。
     */
    public static int getTribeConversationUnReadCount(long tribeId) {
        if (mIMKit == null) {
            return 0;
        }
        YWConversation conversation = mIMKit.getConversationService().getTribeConversation(tribeId);
        // A tribe that has no conversation also counts as zero unread.
        return conversation == null ? 0 : conversation.getUnreadCount();
    }
}
