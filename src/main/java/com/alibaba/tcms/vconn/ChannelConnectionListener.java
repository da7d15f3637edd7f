/*
 * Callback contract for success or failure of the interface channel connection.
 */
package com.alibaba.tcms.vconn;

public interface ChannelConnectionListener {
	
	
	/**
	 * 接口通道连接成功
	 * 
	 */
	public void channelConnectSuccess();

	/**
	 * 接口通道连接失败
	 */
	public void channelConnectFails();

}
