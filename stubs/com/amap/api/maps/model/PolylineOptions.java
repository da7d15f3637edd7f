// Stand-in for the AMap SDK's PolylineOptions: what a polyline is made with.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
    public enum LineCapType { LineCapButt, LineCapSquare, LineCapArrow, LineCapRound }

    public enum LineJoinType { LineJoinBevel, LineJoinMiter, LineJoinRound }

    final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    /**
     * Width, colour, dotted style, caps, joins and z-index are all dropped here, though AMap draws
     * the line with them.
     */
    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions setDottedLine(boolean dotted) {
        return this;
    }

    public PolylineOptions lineCapType(LineCapType type) {
        return this;
    }

    public PolylineOptions lineJoinType(LineJoinType type) {
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        return this;
    }
}
