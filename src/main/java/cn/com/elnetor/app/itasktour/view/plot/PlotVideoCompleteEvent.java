package cn.com.elnetor.app.itasktour.view.plot;

/**
 * 视频播放完成
 */
public class PlotVideoCompleteEvent {
}
