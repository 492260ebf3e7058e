/*
 * Stand-in for the Baidu location SDK's position value (com.baidu.location.BDLocation), which no
 * registry serves. A plain value: latitude, longitude and the accuracy radius (0 when unknown).
 */
package com.baidu.location;

public class BDLocation {

    private double latitude, longitude;
    private float radius;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }
}
