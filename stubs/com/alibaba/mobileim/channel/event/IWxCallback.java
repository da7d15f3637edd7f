// Stand-in for the IM SDK's IWxCallback: the result callback of an IM request (success with its
// results, error with code and text, progress in percent).
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {
    void onSuccess(Object... result);

    void onError(int code, String info);

    void onProgress(int progress);
}
