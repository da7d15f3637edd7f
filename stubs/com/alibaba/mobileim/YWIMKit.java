// Stand-in for the IM SDK's YWIMKit: the IM kit of one logged-in account. There is no IM server:
// its conversation service keeps a conversation for each tribe asked for, in memory; notification
// and launcher-badge settings are kept and shown nowhere.
package com.alibaba.mobileim;

import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

import java.util.HashMap;
import java.util.Map;

public class YWIMKit {
    private final String userId;
    private final String appKey;
    private boolean enableNotification;
    private int shortcutBadger;

    private final IYWConversationService conversationService = new IYWConversationService() {
        private final Map<String, YWConversation> conversations = new HashMap<String, YWConversation>();

        @Override
        public synchronized YWConversation getTribeConversation(long tribeId) {
            String id = "tribe" + tribeId;
            YWConversation conversation = conversations.get(id);
            if (conversation == null) {
                conversation = new YWConversation(id, new YWTribeConversationBody(new YWTribe(tribeId)));
                conversations.put(id, conversation);
            }
            return conversation;
        }
    };

    YWIMKit(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    public IYWConversationService getConversationService() {
        return conversationService;
    }

    public void setEnableNotification(boolean enable) {
        enableNotification = enable;
    }

    /** 桌面图标角标数 */
    public void setShortcutBadger(int count) {
        shortcutBadger = count;
    }
}
