/*
 * Generic result callback: onSuccess receives typed data, onError an integer code and message.
 */
package com.alibaba.tcms;

/**
 * 回调
 * 
 */
public interface TCMCallback<T> {
	public void onSuccess(T data);

	public void onError(int code, String message);
}
