// Stand-in for the AMap SDK's Circle: a circle kept by the map, drawn nowhere.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;

public final class Circle {
    private final AMap map;
    private final LatLng center;
    private final double radius;

    public Circle(AMap map, CircleOptions options) {
        this.map = map;
        this.center = options.center;
        this.radius = options.radius;
    }

    public boolean contains(LatLng point) {
        return AMapUtils.calculateLineDistance(center, point) <= radius;
    }

    public void setStrokeDottedLineType(int type) {
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
