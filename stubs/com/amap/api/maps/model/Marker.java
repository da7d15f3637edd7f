// Stand-in for the AMap SDK's Marker: a marker kept by the map, drawn nowhere. Its animations end
// at once, at their final state. Its links to the map and its drawing are transient: beans that
// hold a marker go through Gson, which reaches the SDK's marker only as an opaque delegate.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.animation.Animation;

import java.util.ArrayList;

public final class Marker {
    private static int nextId;
    private final transient AMap map;
    private final String id = "Marker" + (++nextId);
    private LatLng position;
    private String title;
    private Object object;
    private transient BitmapDescriptor icon;
    private transient ArrayList<BitmapDescriptor> icons;
    private boolean visible;
    private boolean clickable = true;
    private boolean infoWindowShown;
    private float zIndex;
    private transient Animation animation;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        this.icons = options.icons;
        this.visible = options.visible;
        this.zIndex = options.zIndex;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setPositionByPixels(int x, int y) {
        this.position = map.getProjection().fromScreenLocation(new Point(x, y));
    }

    public String getTitle() {
        return title;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return icons;
    }

    public void setIcons(ArrayList<BitmapDescriptor> icons) {
        this.icons = icons;
    }

    public void setPeriod(int period) {
    }

    /**
     * Ignored here; in the SDK it moves the point of the icon that sits on the position.
     */
    public void setAnchor(float u, float v) {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    /**
     * Ignored; the SDK draws the marker above the others.
     */
    public void setToTop() {
    }

    /**
     * Only sets a flag: the SDK would show a window built by the map's InfoWindowAdapter, which
     * this stub never calls.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public boolean startAnimation() {
        if (animation == null) {
            return false;
        }
        animation.start(this);
        return true;
    }

    public void remove() {
        map.removeOverlay(this);
    }

    public void destroy() {
        map.removeOverlay(this);
    }
}
