/*
 * Immutable event carrying one flag that says whether fugitive and tracker markers are shown on
 * the map.
 */
package cn.com.elnetor.app.itasktour.funbase;

/**
 * 地图上是否显示逃亡者和追踪者的标记。
 */
public class FugitivesTrackerMarkersEvent {

    private final boolean show;

    public FugitivesTrackerMarkersEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
