// Stand-in for the AMap SDK's GroundOverlay: an image overlay kept by the map, drawn nowhere.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class GroundOverlay {
    private final AMap map;
    private final LatLngBounds bounds;
    private boolean visible = true;

    public GroundOverlay(AMap map, GroundOverlayOptions options) {
        this.map = map;
        this.bounds = options.bounds;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
