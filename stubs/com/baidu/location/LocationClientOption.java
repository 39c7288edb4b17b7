// Stand-in for the Baidu location SDK: the options a LocationClient runs with, as the app sets them.
package com.baidu.location;

public class LocationClientOption {

    /** When false only the network provider is asked for a fix. */
    boolean openGps = false;
    /** Kept as given; fixes are delivered in the device's own coordinates (see LocationClient). */
    String coorType = "gcj02";
    /** Interval of repeated fixes in ms; below 1000 only one fix per start/request. */
    int scanSpan = 0;
    boolean isNeedAddress = false;
    boolean isNeedLocationDescribe = false;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }
}
