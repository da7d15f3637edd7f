// Stand-in for the IM SDK's IMChattingPageOperateion: the chat page operation hooks an app
// extends (message clicks, custom message views, reply bar items, activity results); these are
// the SDK defaults.
package com.alibaba.mobileim.aop.custom;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

import java.util.List;

public class IMChattingPageOperateion extends BaseAdvice {

    public IMChattingPageOperateion(Pointcut pointcut) {
        super(pointcut);
    }

    public boolean showDefaultBarItems(YWConversation conversation) {
        return true;
    }

    public boolean onMessageClick(Fragment fragment, YWMessage message) {
        return false;
    }

    public int getCustomViewTypeCount() {
        return 0;
    }

    /** 自定义类型从 0 起；不定制的消息返回 -1 */
    public int getCustomViewType(YWMessage message) {
        return -1;
    }

    public View getCustomView(Fragment fragment, YWMessage message, View convertView, int viewType,
                              YWContactHeadLoadHelper headLoadHelper) {
        return null;
    }

    public List<ReplyBarItem> getCustomReplyBarItemList(Fragment fragment, YWConversation conversation,
                                                        List<ReplyBarItem> replyBarItemList) {
        return replyBarItemList;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data, List<YWMessage> messages) {
        return false;
    }
}
