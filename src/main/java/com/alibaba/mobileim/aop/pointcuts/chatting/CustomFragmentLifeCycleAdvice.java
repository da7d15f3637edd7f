/*
 * Mirrors the chat Fragment's lifecycle for an implementer: start with the intent and presenter,
 * activity creation, resume, activity results, back press, destroy, and init with a follow-up call
 * once an IMChattingBizService is ready.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.aop.custom.IMChattingBizService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.chat.presenter.ChattingDetailPresenter;

/**
 * 描述: 模拟ChattingFragment生命周期的接口
 */
public interface CustomFragmentLifeCycleAdvice {

	void onStart(Fragment fragment, Intent intent, ChattingDetailPresenter presenter);
	void onActivityCreated(Bundle savedInstanceState,Fragment fragment, YWConversation conversation);
	void onResume(Fragment conversationFragment, YWConversation ywConversation);
	void onActivityResult(Fragment conversationFragment,YWConversation ywConversation, int requestCode, int resultCode, Intent data);
	/**
	 * Returns a boolean for the back press, unlike the other lifecycle callbacks, which return
	 * nothing.
	 */
	boolean onBackPressed(Fragment conversationFragment);
	void onDestroy(Fragment conversationFragment, YWConversation ywConversation);
	/**
	 * No-argument variant declared next to onDestroy, so implementers must provide both.
	 */
	void onDestory();
	void init(Fragment fragment, YWConversation conversation);
    void onInitFinished(IMChattingBizService service);
}
