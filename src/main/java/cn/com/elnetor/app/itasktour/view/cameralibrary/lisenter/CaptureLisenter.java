/*
 * Callback contract for capture events: taking a picture, plus the start, zoom, short, error and
 * end stages of a recording, with times passed as long values.
 */
package cn.com.elnetor.app.itasktour.view.cameralibrary.lisenter;

public interface CaptureLisenter {
    /******************
     * 拍照录制接口回调
     *******************
     */

    public void takePictures();

    public void recordStart();

    public void recordZoom(float zoom);

    public void recordShort(long time);

    public void recordError();

    /**
     * 录制视频结束回调
     * @param time 录制时间
     */
    public void recordEnd(long time);
}
