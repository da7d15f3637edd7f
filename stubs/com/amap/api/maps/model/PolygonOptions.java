// Stand-in for the AMap SDK's PolygonOptions: what a polygon is made with.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Style setters here ignore their arguments, unlike AMap, which draws the polygon with these
 * settings.
 */
public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        return this;
    }

    public PolygonOptions usePolylineStroke(boolean use) {
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        return this;
    }
}
