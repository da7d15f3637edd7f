/*
 * Network layer used by XUpdate, replaceable through setIUpdateHttpService; requests report text
 * or a saved file on success and a Throwable on failure.
 */
package cn.com.elnetor.app.itasktour.update.proxy;

import java.io.File;
import java.util.Map;

/**
 * 版本检查和安装包下载用的网络请求。回调在网络线程上执行。
 */
public interface IUpdateHttpService {

    interface Callback {
        void onSuccess(String result);

        void onError(Throwable error);
    }

    interface DownloadCallback {
        /**
         * progress is a fraction from 0 to 1 of total bytes.
         */
        void onProgress(float progress, long total);

        void onSuccess(File file);

        void onError(Throwable error);
    }

    void asyncGet(String url, Map<String, Object> params, Callback callback);

    void asyncPost(String url, Map<String, Object> params, Callback callback);

    void download(String url, String path, String fileName, DownloadCallback callback);

    void cancelDownload(String url);
}
