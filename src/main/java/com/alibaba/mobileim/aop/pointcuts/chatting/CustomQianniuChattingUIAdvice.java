/*
 * Callbacks for the my-computer chat in the chat UI: uploading and sending device images, filling
 * the view holder for device image messages, and handling left and right head images with their
 * click listeners.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.kit.chat.ChattingDetailAdapter;

public interface CustomQianniuChattingUIAdvice {
    // 当“我的电脑”发送图片
    boolean uploadAndSendDeviceImageMessage(String fileId, String filePath, int width, int height, int length, String yuntype, YWEnum.SendImageResolutionType type);
    /**
     * Gets the adapter's view holder, the message, a sender flag and the list position.
     */
    void handleViewHolderForDeviceImageView(ChattingDetailAdapter.SimpleViewHolder viewHolder, YWMessage message, boolean bSender, int position);

    /**
     * Returns a boolean for the right head image; a paired method supplies its click listener, and
     * the left side mirrors both.
     */
    boolean handleMyComputerChatUIRightHead(WXNetworkImageView headImage, YWMessage message, String headUrl, YWConversation ywConversation, Fragment fragment);
    View.OnClickListener getMyComputerChatUIRightHeadClickListener(YWMessage message, String headUrl, YWConversation ywConversation, Fragment fragment);

    boolean handleMyComputerChatUILeftHead(WXNetworkImageView headImage, YWMessage message, String headUrl, YWConversation ywConversation, Fragment fragment);
    View.OnClickListener getMyComputerChatUILeftHeadClickListener(YWMessage message, String headUrl, YWConversation ywConversation, Fragment fragment);
}
