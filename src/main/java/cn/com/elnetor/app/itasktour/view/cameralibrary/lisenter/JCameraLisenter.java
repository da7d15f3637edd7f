package cn.com.elnetor.app.itasktour.view.cameralibrary.lisenter;

import android.graphics.Bitmap;

/**
 * JCameraView回调接口
 */
public interface JCameraLisenter {
    /**
     * 返回按钮回调
     */
    public void quit();

    /**
     * 捕获Button
     * @param bitmap
     */
    public void captureSuccess(Bitmap bitmap);

    /**
     * 录制Button
     * @param url 视频URL
     * @param firstFrame 视频第一帧图片
     */
    public void recordSuccess(String url, Bitmap firstFrame);

}
