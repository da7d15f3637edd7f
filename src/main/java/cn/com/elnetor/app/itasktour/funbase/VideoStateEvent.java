/*
 * Immutable event holding one state string; the constant names one known state, but the
 * constructor accepts any string.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 视频播放状态。
 */
public class VideoStateEvent {

    /** 装备弹窗里的视频播放完毕 */
    public static final String dialogEquipVideoComplete = "dialogEquipVideoComplete";

    private final String state;

    public VideoStateEvent(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
