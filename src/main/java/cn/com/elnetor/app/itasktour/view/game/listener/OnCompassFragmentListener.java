/*
 * Single callback asking the implementer to navigate to an AMap LatLng.
 */
package cn.com.elnetor.app.itasktour.view.game.listener;

import com.amap.api.maps.model.LatLng;

public interface OnCompassFragmentListener {
    /**
     * 需要请求导航
     */
    void onRequestNavigation(LatLng latLng);
}
