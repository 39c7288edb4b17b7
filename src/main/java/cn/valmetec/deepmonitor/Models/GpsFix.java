/*
 * Holds one timestamped position plus overlay figures; the coordinates and overlay areas are
 * primitive and read 0.0 until set, while time and deadline stay null.
 */
package cn.valmetec.deepmonitor.Models;

import java.util.Date;

public class GpsFix {
    /**
     * The setter keeps the caller's Date object, not a copy.
     */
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

    /**
     * Overlay statistics of GetVehicleOverlay: the date they run up to, and the overlapping area
     * of the month and of the year.
     */
    private Date deadline;

    /**
     * The getter is named getDeadlineDate but the setter is setDeadline, so the pair does not
     * share one property name.
     */
    public Date getDeadlineDate() {
        return deadline;
    }

    public void setDeadline(Date deadline) {
        this.deadline = deadline;
    }

    private double monthOverlay;

    public double getMonthOverlay() {
        return monthOverlay;
    }

    public void setMonthOverlay(double monthOverlay) {
        this.monthOverlay = monthOverlay;
    }

    private double yearOverlay;

    public double getYearOverlay() {
        return yearOverlay;
    }

    public void setYearOverlay(double yearOverlay) {
        this.yearOverlay = yearOverlay;
    }
}
