/*
 * Carries no data, so only its class tells it apart from other events.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 电影播放完毕事件
 *
 */
public class ThemeVideoCompleteEvent {
    
    public ThemeVideoCompleteEvent() {}
    
}
