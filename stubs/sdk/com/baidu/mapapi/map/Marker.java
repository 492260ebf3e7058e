/*
 * Stand-in for the Baidu map SDK's marker (com.baidu.mapapi.map.Marker), which no registry
 * serves: a point on the BaiduMap stand-in with its icon and the extra info the app attaches.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker {

    private final BaiduMap map;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final int zIndex;
    private Bundle extraInfo;
    private boolean perspective;

    Marker(BaiduMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
        this.zIndex = options.zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    /** Raises the marker above the others. */
    public void setToTop() {
        map.markers.remove(this);
        map.markers.add(this);
    }

    public void setPerspective(boolean perspective) {
        this.perspective = perspective;
    }
}
