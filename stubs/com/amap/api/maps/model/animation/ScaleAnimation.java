// Stand-in for the AMap SDK's ScaleAnimation: scales nothing, since nothing is drawn.
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.Marker;

public class ScaleAnimation extends Animation {
    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
    }

    @Override
    void applyEnd(Marker marker) {
    }
}
