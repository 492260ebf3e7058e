/*
 * Stand-in for the Baidu map SDK's image handle (com.baidu.mapapi.map.BitmapDescriptor), which no
 * registry serves. No renderer draws it: it keeps the resource or the view it was made from.
 */
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {

    private int resourceId;
    private View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }

    /** The drawable resource it was made from, 0 if none. */
    public int getResourceId() {
        return resourceId;
    }

    /** The view it was made from, null if none. */
    public View getView() {
        return view;
    }

    public void recycle() {
        resourceId = 0;
        view = null;
    }
}
