package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.content.Context;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Hooks that let the integrator replace or hide the conversation list title bar and the offline
 * warning bar. Each call receives the fragment that hosts the list.
 */
public interface CustomConversationTitleBarAdvice {
	/**
	 * 接入方需要定制title栏
	 * @param fragment 该会话所在的fragment
	 * @param context
	 * @param inflater
	 * @return 不为空将会替代SDK提供的默认的titleView
	 */
	View getCustomConversationListTitle(Fragment fragment, Context context, LayoutInflater inflater);
	/**
	 * 进度条更新时调用
	 * @param fragment 该会话所在的fragment
	 * @param titlebar
	 * @param doRefreshUI
	 */
	void setCustomTitleProgressBar(Fragment fragment, View titlebar, boolean doRefreshUI);
	
	/**
	 * 是否不展示断网条
	 * @param fragment 该会话所在的fragment
	 * @return
	 */
	boolean needHideNullNetWarn(Fragment fragment);

	/**
	 * 是否隐藏使用SDK提供的会话界面标题栏视图
	 * 如修改标题栏样式等应通过修改IMTitleDrawable的来源
	 * @param fragment 该会话所在的fragment
	 * @return
	 */
	boolean needHideTitleView(Fragment fragment);
}
