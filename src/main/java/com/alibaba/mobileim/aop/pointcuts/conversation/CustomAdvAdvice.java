package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.app.Activity;
import android.widget.ListView;

/**
 * 接入方可以使用该功能点，实现自己的广告创建、销毁、隐藏和展示功能。
 * 如果接入方想实现广告竞价等相关功能，也可使用该功能点实现。
 */
public interface CustomAdvAdvice {
	/**
	 * 此方法主要用于给接入方提供初始化ListView顶部广告入口API
	 * @param activity 接入方的当前展示的Activity
	 * @param listView 广告播放view需要找某个容器所展示
	 */
	public void advInit(Activity activity, ListView listView);
	/**
	 * 显示广告
	 */
	public void showAdv();
	
	/**
	 * 隐藏广告
	 */
	public void hiddenAdv();
	/**
	 * 销毁广告
	 */
	public void destoryAdv();
	/**
	 * 播放广告，其中的逻辑为广告轮询、竞价、展示的逻辑
	 */
	public void advPlay();
}
