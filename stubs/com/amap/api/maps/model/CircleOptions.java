// Stand-in for the AMap SDK's CircleOptions: what a circle is made with.
package com.amap.api.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;
    int fillColor, strokeColor;
    float strokeWidth = 10f;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    /**
     * This and setStrokeDottedLineType ignore their argument; the SDK uses them to style the
     * circle's outline.
     */
    public CircleOptions usePolylineStroke(boolean use) {
        return this;
    }

    public CircleOptions setStrokeDottedLineType(int type) {
        return this;
    }
}
