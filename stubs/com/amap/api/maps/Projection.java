// Stand-in for the AMap SDK's Projection: converts between positions and the (undrawn) map view's
// pixels with the Web Mercator projection at the camera's target and zoom (256 pixels per tile).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
    private final AMap map;
    private final MapView view;

    Projection(AMap map, MapView view) {
        this.map = map;
        this.view = view;
    }

    /** World x at zoom 0, in pixels of a 256-pixel world. */
    static double worldX(double longitude) {
        return 256 * (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 256 * (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI));
    }

    /**
     * Unlike the SDK, which also applies the camera's bearing and tilt, this and
     * fromScreenLocation use only its target and zoom, so a rotated or tilted camera gives the
     * unrotated pixel.
     */
    public Point toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double scale = Math.pow(2, camera.zoom);
        double x = (worldX(latLng.longitude) - worldX(camera.target.longitude)) * scale + view.getWidth() / 2.0;
        double y = (worldY(latLng.latitude) - worldY(camera.target.latitude)) * scale + view.getHeight() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double scale = Math.pow(2, camera.zoom);
        double wx = worldX(camera.target.longitude) + (point.x - view.getWidth() / 2.0) / scale;
        double wy = worldY(camera.target.latitude) + (point.y - view.getHeight() / 2.0) / scale;
        double longitude = wx * 360 / 256 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / 256))));
        return new LatLng(latitude, longitude);
    }

    public VisibleRegion getVisibleRegion() {
        int w = view.getWidth(), h = view.getHeight();
        LatLng nearLeft = fromScreenLocation(new Point(0, h));
        LatLng farRight = fromScreenLocation(new Point(w, 0));
        return new VisibleRegion(new LatLngBounds(nearLeft, farRight));
    }
}
