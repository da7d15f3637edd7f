// Stand-in for the IM SDK's base-library IWxCallback: the result callback of a request (success
// with its results, error with code and text, progress in percent).
package com.alibaba.wxlib.util;

public interface IWxCallback {
    void onSuccess(Object... result);

    void onError(int code, String info);

    void onProgress(int progress);
}
