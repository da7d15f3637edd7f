/*
 * Mutable holder that pairs the user's location with the destination for TraceRadarHelper.
 */
package cn.com.elnetor.app.itasktour.catchone.fragment;

import com.amap.api.maps.model.LatLng;

public class TraceRadarInfo {
    public LatLng myLocation;
    public LatLng destinationLocation;
}
