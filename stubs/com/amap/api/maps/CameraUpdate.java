// Stand-in for the AMap SDK's CameraUpdate: a change of the (undrawn) map's camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current, int width, int height, float maxZoom);
}
