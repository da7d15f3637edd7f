/*
 * Two no-argument error callbacks, each handled by the implementer with nothing returned.
 */
package cn.com.elnetor.app.itasktour.view.cameralibrary.lisenter;

public interface ErrorLisenter {
    /**
     * 开启出错回调
     */
    void onError();

    /**
     * 没有录取权限回调
     */
    void AudioPermissionError();
}
