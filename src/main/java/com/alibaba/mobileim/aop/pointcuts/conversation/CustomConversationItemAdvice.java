package com.alibaba.mobileim.aop.pointcuts.conversation;

import androidx.fragment.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

/**
 * 自定义会话列表中会话条目视图
 * 
 *
 */
public interface CustomConversationItemAdvice {
	/**
	 * 接入方指定某类会话的type
	 * @param conversation
	 * @return 大于0表示该type，否则IMSDK自己处理
	 */
	int getCustomItemViewType(YWConversation conversation);
	/**
	 * 获取接入方定制的conversationItem视图的type总数，请大于0
	 * @return
	 */
	int getCustomItemViewTypeCount();
	/**
	 * 接入方提供指定type的会话展示视图
	 * @param fragment 该会话所在的fragment
	 * @param conversation
	 * @param convertView
	 * @param type
	 * @param contactHeadLoadHelper 将展示头像的imageview做为参数传入，如接入方想使用默认的头像展示，请调用contactHeadLoadHelper.setAvatar(imageview,头像的getter方法); 
	 *                              或想自定义展示头像逻辑，也可使用默认传入的imageview进行展示
	 * @return
	 */
	View getCustomItemView(Fragment fragment,YWConversation conversation,View convertView,int type,YWContactHeadLoadHelper contactHeadLoadHelper,ViewGroup parentView);
	
	/**
	 * 接入方提供会话条目中显示的会话名称
	 * @param fragment 该会话所在的fragment
	 * @param conversation
	 * @param customTitleView
	 * @param titleView IMSDK默认的会话名称视图，接入方可以直接采用
	 * @return
	 */
	View getCustomConversationTitleView(Fragment fragment,YWConversation conversation,View customTitleView,TextView titleView);
	
}
