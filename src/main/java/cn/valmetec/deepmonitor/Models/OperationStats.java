/*
 * Plain public fields; every field except durationSeconds has a getter and a setter, and no
 * accessor converts, rounds or checks a value.
 */
package cn.valmetec.deepmonitor.Models;

import java.util.Date;

/**
 * One vehicle's latest position and state. Most numbers are boxed, so absent values stay null.
 */
public class OperationStats {

    /**
     * Each figure is stored as given.
     */
    public Double getWorkDepth() {
        return workDepth;
    }

    public void setWorkDepth(Double workDepth) {
        this.workDepth = workDepth;
    }

    public void setWorkState(Integer workState) {
        this.workState = workState;
    }

    public void setToolModel(String toolModel) {
        this.toolModel = toolModel;
    }

    public void setGpsTime(Date gpsTime) {
        this.gpsTime = gpsTime;
    }

    /**
     * online is primitive and reads false until set.
     */
    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getToolModel() {
        return toolModel;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setToolState(Integer toolState) {
        this.toolState = toolState;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getWorkState() {
        return workState;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setSensorState(Integer sensorState) {
        this.sensorState = sensorState;
    }

    public Integer getToolState() {
        return toolState;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public Integer getSensorState() {
        return sensorState;
    }

    public void setDirection(Double direction) {
        this.direction = direction;
    }

    public boolean isOnline() {
        return online;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Date getGpsTime() {
        return gpsTime;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getSpeed() {
        return speed;
    }

    public Double getDirection() {
        return direction;
    }

    /**
     * durationSeconds has no setter; it is written through the public field and reads 0 until
     * then.
     */
    public int getDurationSeconds() {
        return durationSeconds;
    }

    public String deviceId;
    /**
     * gpsTime keeps the caller's Date object, so later changes to it show here.
     */
    public Date gpsTime;
    /**
     * Coordinates, speed and direction are boxed; unboxing an unset one into a double throws
     * NullPointerException.
     */
    public Double longitude;
    public Double latitude;
    public Double speed;
    public Double direction;
    public int durationSeconds;

    /**
     * workDepth is boxed like the coordinates, so an absent depth is null rather than 0.
     */
    public Double workDepth;
    public boolean online;
    /**
     * The three state codes are Integers whose meanings are not defined in this class; each is
     * null when unset.
     */
    public Integer workState;
    /**
     * toolModel is free text with no set of allowed values here.
     */
    public String toolModel;

    public Integer sensorState;

    public Integer toolState;
}
