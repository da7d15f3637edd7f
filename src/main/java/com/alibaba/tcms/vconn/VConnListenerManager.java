/*
 * Keeps process-wide registries of channel-connection listeners and app-install listeners in
 * concurrent maps keyed by each listener's class name. A later listener of the same class
 * therefore replaces the earlier one. Callers reach the shared instance through getInstance,
 * register listeners, and later read the live map or its values to dispatch events.
 */
package com.alibaba.tcms.vconn;

import com.alibaba.tcms.utils.PushLog;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VConnListenerManager {

	private static final String TAG = "VConnListenerManager";
	private static VConnListenerManager instance = new VConnListenerManager();
	private Map<String, ChannelConnectionListener> channelConnectionMap;
	private Map<String, AppInstallListener> appInstallListenerMap;

	public VConnListenerManager() {

		channelConnectionMap = new ConcurrentHashMap<String, ChannelConnectionListener>();
		appInstallListenerMap = new ConcurrentHashMap<String, AppInstallListener>();

	}

	public static VConnListenerManager getInstance() {
		return instance;
	}

	/**
	 * 添加通道连接监听
	 */
	public void addChannelConnectionListener(ChannelConnectionListener l) {
		if (l != null) {
			// Keying by class name means two instances of one class cannot both be registered; the
			// later put wins.
			this.channelConnectionMap.put(l.getClass().getName(), l);
			printChannelListeners();
		}
	}

	/**
	 * 
	 * @return 返回通道监听map
	 */
	public Map<String, ChannelConnectionListener> getTcmConnectedListeners() {
		// Returns the live map itself, so anything removed or added through it changes the
		// registration.
		return channelConnectionMap;
	}

	/**
	 * 添加app 安装卸载监听
	 */
	public void addAppInstallListener(AppInstallListener l) {
		// Uses the same class-name keying; l must not be null, because getClass is called on it
		// with no check.
		appInstallListenerMap.put(l.getClass().getName(), l);
	}

	/**
	 * 
	 * @return 返回appinstallListener map
	 */
	public Collection<AppInstallListener> getAppInstallListeners() {
		// Returns the map's values view, which reflects later additions rather than a fixed
		// snapshot.
		return appInstallListenerMap.values();
	}

	private void printChannelListeners() {
		for (Map.Entry<String, ChannelConnectionListener> l : channelConnectionMap
				.entrySet()) {
			PushLog.i(TAG, "key:" + l.getKey() + "---value:" + l.getValue());
		}
	}
}
