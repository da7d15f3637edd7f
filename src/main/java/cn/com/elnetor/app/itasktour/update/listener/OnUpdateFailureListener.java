/*
 * Called once per failure, possibly on a network thread rather than the main thread.
 */
package cn.com.elnetor.app.itasktour.update.listener;

import cn.com.elnetor.app.itasktour.update.entity.UpdateError;

/**
 * 版本检查或下载失败。
 */
public interface OnUpdateFailureListener {

    void onFailure(UpdateError error);
}
