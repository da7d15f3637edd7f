/*
 * Generic pair for handing a chatting-operation object to an implementer as a BaseAdvice and
 * reading it back typed as T.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import com.alibaba.mobileim.aop.BaseAdvice;

/**
 * 描述: 获取ChattingOperation的接口封装
 */
public interface CustomBindChattingOperationAdvice<T>  {
	public void setIMChattingOperation(BaseAdvice imChattingOperationImpl);
	public T getIMChattingOperation();
}
