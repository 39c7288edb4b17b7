// Stand-in for the Baidu location SDK: one fix as LocationClient delivers it.
package com.baidu.location;

public class BDLocation {

    /** Fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be had (no provider, no cached location or no permission). */
    public static final int TypeNone = 62;
    /** Fix from the network provider. */
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String time;
    private final int locType;

    BDLocation(double latitude, double longitude, float radius, String time, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.time = time;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    /** Time of the fix, "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    /** 61 GPS, 161 network, 62 no fix. */
    public int getLocType() {
        return locType;
    }
}
