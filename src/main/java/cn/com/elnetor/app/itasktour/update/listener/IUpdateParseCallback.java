/*
 * Receives the entity from an async parser; XUpdate posts it to the main thread, and null means no
 * prompt.
 */
package cn.com.elnetor.app.itasktour.update.listener;

import cn.com.elnetor.app.itasktour.update.entity.UpdateEntity;

/**
 * 异步解析版本信息的结果。
 */
public interface IUpdateParseCallback {

    void onParseResult(UpdateEntity updateEntity);
}
