package cn.valmetec.deepmonitor.Models;

import java.util.Date;

/**
 * One position sample. Unset coordinates read as 0.0, which looks the same as a real zero.
 */
public class GpsFix {
    private Date time;

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    private double latitude;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    private double longitude;
}
