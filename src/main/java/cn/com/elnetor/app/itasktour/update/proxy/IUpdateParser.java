package cn.com.elnetor.app.itasktour.update.proxy;

import cn.com.elnetor.app.itasktour.update.entity.UpdateEntity;
import cn.com.elnetor.app.itasktour.update.listener.IUpdateParseCallback;

/**
 * 把版本接口返回的 JSON 解析成 UpdateEntity。isAsyncParser() 为 true 时调用带回调的
 * parseJson，否则调用同步的 parseJson；返回 null 表示不提示更新（由解析器自己处理）。
 * 解析在网络线程上进行。
 */
public interface IUpdateParser {

    UpdateEntity parseJson(String json) throws Exception;

    void parseJson(String json, IUpdateParseCallback callback) throws Exception;

    boolean isAsyncParser();
}
