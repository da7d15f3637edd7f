// Stand-in for the older Weibo SDK's WbShareCallback (the served SDK has another interface under
// this name): the outcome of a Weibo share.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
