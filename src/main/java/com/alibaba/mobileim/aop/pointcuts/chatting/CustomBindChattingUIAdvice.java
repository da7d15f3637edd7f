/*
 * Same set and get pair, here for the chatting UI object, read back typed as T.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import com.alibaba.mobileim.aop.BaseAdvice;

/**
 * 描述: 获取Fragment的接口封装
 */
public interface CustomBindChattingUIAdvice<T> {
	public void setIMChattingUI(BaseAdvice imChattingUIImpl);
	public T getIMChattingUI();
}
