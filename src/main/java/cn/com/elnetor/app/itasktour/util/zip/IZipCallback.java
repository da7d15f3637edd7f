/*
 * Reports one unzip job: its start, a percentage after each entry, then a success or failure
 * result.
 */
package cn.com.elnetor.app.itasktour.util.zip;

/**
 * 解压进度，回调在主线程上执行。
 */
public interface IZipCallback {

    void onStart();

    /**
     * progress：已解压的条目占全部条目的百分比。
     */
    void onProgress(int progress);

    void onFinish(boolean success, String msg);
}
