// Stand-in for the AMap SDK's GroundOverlay: an image overlay kept by the map, drawn nowhere.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class GroundOverlay {
    private boolean visible = true;

    public GroundOverlay(AMap map, GroundOverlayOptions options) {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
