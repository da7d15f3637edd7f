/*
 * Carries one spatial JSON string as an event payload, set by the constructor and replaceable
 * through the setter.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * @describe 轨迹点更新
 */
public class TripPointEvent {

    private String spatialJson;

    public TripPointEvent(String spatialJson) {
        this.spatialJson = spatialJson;
    }

    public String getSpatialJson() {
        return spatialJson;
    }

    public void setSpatialJson(String spatialJson) {
        this.spatialJson = spatialJson;
    }
}
