// Stand-in for the IM SDK's IMChattingPageUI: the chat page look hooks an app extends (title
// view, head images, reply bar, text colours, message menus); these are the SDK defaults.
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.presenter.ChattingDetailPresenter;

import java.util.List;

public class IMChattingPageUI extends BaseAdvice {

    public IMChattingPageUI(Pointcut pointcut) {
        super(pointcut);
    }

    public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater,
                                   YWConversation conversation) {
        return null;
    }

    /** 0 表示用 SDK 默认头像 */
    public int getDefaultHeadImageResId() {
        return 0;
    }

    public boolean needHideChattingReplyBar(YWConversation conversation) {
        return false;
    }

    public void onInitFinished(IMChattingBizService bizService) {
    }

    /** 0 表示用 SDK 默认颜色 */
    public int getCustomTextColor(YWConversation conversation, boolean isSelf, int type) {
        return 0;
    }

    public void onStart(Fragment fragment, Intent intent, ChattingDetailPresenter presenter) {
    }

    public List<String> getMenuList(IYWContact contact, YWMessage message) {
        return null;
    }

    public void onItemClick(IYWContact contact, YWMessage message, Bitmap bitmap, String item) {
    }
}
