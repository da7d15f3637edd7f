/*
 * Declares an asynchronous cache service that reports the cache folder size and clears cached
 * data, with each result delivered through a callback.
 */
package com.alibaba.mobileim.utils;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWCacheService {

  /**
   * 获取缓存文件夹大小
   */
  void getCacheSize(IWxCallback cb);

  /**
   * 清除缓存数据
   */
  void clearCache(IWxCallback cb);

}
