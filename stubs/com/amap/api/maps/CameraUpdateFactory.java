// Stand-in for the AMap SDK's CameraUpdateFactory: makes the camera changes the app asks for.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float maxZoom) {
                return position;
            }
        };
    }

    public static CameraUpdate changeLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float maxZoom) {
                return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return changeLatLng(target);
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float maxZoom) {
                return new CameraPosition(target, Math.min(zoom, maxZoom), current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float maxZoom) {
                return new CameraPosition(current.target, Math.min(zoom, maxZoom), current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBoundsRect(bounds, padding, padding, padding, padding);
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the padded view. */
    public static CameraUpdate newLatLngBoundsRect(final LatLngBounds bounds, final int paddingLeft,
                                                   final int paddingRight, final int paddingTop, final int paddingBottom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float maxZoom) {
                LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                        (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
                double spanX = Projection.worldX(bounds.northeast.longitude) - Projection.worldX(bounds.southwest.longitude);
                double spanY = Projection.worldY(bounds.southwest.latitude) - Projection.worldY(bounds.northeast.latitude);
                double w = Math.max(1, width - paddingLeft - paddingRight);
                double h = Math.max(1, height - paddingTop - paddingBottom);
                double zoom = maxZoom;
                if (spanX > 0 || spanY > 0) {
                    double scale = Math.min(spanX > 0 ? w / spanX : Double.MAX_VALUE, spanY > 0 ? h / spanY : Double.MAX_VALUE);
                    zoom = Math.min(maxZoom, Math.log(scale) / Math.log(2));
                }
                return new CameraPosition(center, (float) Math.max(3, zoom), current.tilt, current.bearing);
            }
        };
    }
}
