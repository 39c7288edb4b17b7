package cn.valmetec.deepmonitor.Models;

import java.util.Date;

/**
 * Summary figures for one device's run. Most numbers are boxed, so absent values stay null.
 */
public class OperationStats {

    /**
     * Each figure is stored as given. averageSpeed is not worked out here from distance and
     * duration.
     */
    public Double getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(Double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public void setPointCount(Integer pointCount) {
        this.pointCount = pointCount;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * finished is primitive and reads false until set.
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getRemark() {
        return remark;
    }

    public void setTotalArea(Double totalArea) {
        this.totalArea = totalArea;
    }

    public void setSatelliteCount(Integer satelliteCount) {
        this.satelliteCount = satelliteCount;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getPointCount() {
        return pointCount;
    }

    public void setWorkedArea(Double workedArea) {
        this.workedArea = workedArea;
    }

    public void setInterruptCount(Integer interruptCount) {
        this.interruptCount = interruptCount;
    }

    public Integer getSatelliteCount() {
        return satelliteCount;
    }

    public void setFuelUsed(Double fuelUsed) {
        this.fuelUsed = fuelUsed;
    }

    public Integer getInterruptCount() {
        return interruptCount;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public boolean getFinished() {
        return finished;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Double getTotalArea() {
        return totalArea;
    }

    public Double getWorkedArea() {
        return workedArea;
    }

    public Double getFuelUsed() {
        return fuelUsed;
    }

    public Double getDistance() {
        return distance;
    }

    /**
     * durationSeconds has no setter, so it is written through the public field and is 0 until
     * then.
     */
    public int getDurationSeconds() {
        return durationSeconds;
    }

    public String deviceId;
    public Date startTime;
    public Double totalArea;
    public Double workedArea;
    public Double fuelUsed;
    public Double distance;
    public int durationSeconds;

    public Double averageSpeed;
    public boolean finished;
    public Integer pointCount;
    public String remark;

    public Integer interruptCount;

    public Integer satelliteCount;
}
