// Stand-in for the AMap SDK's AlphaAnimation: fades nothing, since nothing is drawn.
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.Marker;

public class AlphaAnimation extends Animation {
    public AlphaAnimation(float fromAlpha, float toAlpha) {
    }

    @Override
    void applyEnd(Marker marker) {
    }
}
