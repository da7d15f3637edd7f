/*
 * Immutable event holding one boolean, set once by the constructor and read through isUpload.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 录像结束：是否上传。
 */
public class VideoRecordEvent {

    private final boolean upload;

    public VideoRecordEvent(boolean upload) {
        this.upload = upload;
    }

    public boolean isUpload() {
        return upload;
    }
}
