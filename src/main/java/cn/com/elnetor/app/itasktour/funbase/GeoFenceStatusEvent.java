/*
 * Immutable event holding a single int geofence status code, set once in the constructor.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 地理围栏状态：1 进入，2 离开。
 */
public class GeoFenceStatusEvent {

    private final int status;

    public GeoFenceStatusEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
