/*
 * Immutable event wrapping one text description of a geofence status, fixed at construction.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 地理围栏状态的文字说明（调试显示）。
 */
public class GeofenceStatusEventBus {

    private final String content;

    public GeofenceStatusEventBus(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
