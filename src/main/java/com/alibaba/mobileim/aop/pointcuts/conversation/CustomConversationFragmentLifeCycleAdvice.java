package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.ui.IYWConversationFragment;

/**
 * 自定义会话列表
 * 
 *
 */
public interface CustomConversationFragmentLifeCycleAdvice {
	/**
	 * 登录初始化结束加载自定义会话界面
	 * 
	 * @param fragment
	 *            实际要启动的fragment
	 */
	public void onInitFinished(IYWConversationFragment fragment);

	/**
	 * 包装Fragment原生的onResume
	 * 
	 * @param conversationFragment
	 *            SDK中的会话列表Fragment，可以通过它获得Activity的引用
	 */
	void onResume(Fragment conversationFragment);

	/**
	 * 包装Fragment原生的onActivityCreated
	 * 
	 * @param savedInstanceState
	 * @param conversationFragment
	 *            SDK中的会话列表Fragment，可以通过它获得Activity的引用
	 */
	void onActivityCreated(Bundle savedInstanceState, Fragment conversationFragment);

	/**
	 * 包装Fragment原生的onDestroy
	 * 
	 * @param conversationFragment
	 *            SDK中的会话列表Fragment，可以通过它获得Activity的引用
	 */
	void onDestroy(Fragment conversationFragment);
}
