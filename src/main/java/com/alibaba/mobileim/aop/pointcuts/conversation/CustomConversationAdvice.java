package com.alibaba.mobileim.aop.pointcuts.conversation;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.conversation.YWConversation;

import java.util.List;

/**
 * 自定义会话列表
 *
 */
public interface CustomConversationAdvice {
/**
 * 长按会话事件
 * @param  fragment 该会话所在的fragment
 * @param  conversation 该会话
 * @return  如果接入方想自己处理删除会话，可在该事件中自己处理，并返回true,这样SDK会自己进行删除会话动作；
 * 			如果接入方想自己处理长按会话，而不想使用IMKit的这种默认删除会话，可返回false阻止SDK删除会话、接入方也不处理，可用于微信会话列表长按事件，
 * 			如果接入方想使用默认的行为，请返回true;
 */
boolean onConversationItemLongClick(Fragment fragment, YWConversation conversation);
/**
 * 此方法主要用于云旺团队处理自定义长按会话时的帮助信息
 * @param fragment 该会话所在的fragment
 * @param conversation 点击的会话
 * @param menuItem 所点击长按菜单项的类型
 */
void onConversationItemLongClick(Fragment fragment, YWConversation conversation,  String menuItem);

/**
 * 在会话列表中点击一个会话条目
 * @param  fragment 该会话所在的fragment
 * @param  conversation 点击项所对应的会话
 * @return  true 接入方已经打开会话页面，IMSDK不执行打开默认实现
 *          false 由SDK负责打开会话
 */
boolean onItemClick(Fragment fragment, YWConversation conversation);
/**
 * 获取会话头像本地地址
 * @param  fragment 该会话所在的fragment
 * @param  conversation 要获取头像的会话
 * @return  头像本地地址（图片的本地存储地址路径），接入方可以返回自定义的头像
 */
String getConversationHeadPath(Fragment fragment, YWConversation conversation);

/**
 * 获取会话的默认头像,即这个头像是在没有远程加载头像时或远程头像未下载下来返回的本地某个资源头像，它适用于getConversationHeadPath方法中返回null的情况和人物型会话
 * @param  fragment 该会话所在的fragment
 * @param  conversation 要获取头像的会话
 * @return  该会话在没有加载头像时要显示的默认头像资源
 */
int getConversationDefaultHead(Fragment fragment, YWConversation conversation);

/**
 * 获取会话名称,针对人物型会话生效
 * @param  fragment 该会话所在的fragment
 * @param  conversation 要获取名称的会话
 * @return  自定义联系人名称
 */
String getConversationName(Fragment fragment, YWConversation conversation);

/**
 * 获取会话名称方法二,针对人物型会话生效
 * @param  fragment 该会话所在的fragment
 * @param  conversation 要获取名称的会话
 * @return  自定义联系人名称
 */
String getConversationNameV2(Fragment fragment, YWConversation conversation);

/**
 * 要添加到长按会话菜单的选项
 * @param  fragment 该会话所在的fragment
 * @param conversationTap
 * @return
 * 如果接入方需要添加多个菜单选项，可以分别存储到list里面，如list.add("菜单1");list.add("菜单2");
 */
List<String> getLongClickMenuList(Fragment fragment,YWConversation conversationTap);
	
}
