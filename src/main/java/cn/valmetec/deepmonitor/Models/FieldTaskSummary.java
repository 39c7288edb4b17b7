package cn.valmetec.deepmonitor.Models;

import java.util.Date;

/**
 * Summary of one field task: point count, flow, weather figures and a bounding box with its
 * center.
 */
public class FieldTaskSummary {
    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setTaskCode(String taskCode) {
        this.taskCode = taskCode;
    }

    public String getTaskCode() {
        return taskCode;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Center and bounds are set independently. For a latitude box of 10 to 12, nothing here sets
     * the center to 11.
     */
    public void setCenterLatitude(Double centerLatitude) {
        this.centerLatitude = centerLatitude;
    }

    public void setMinLatitude(Double minLatitude) {
        this.minLatitude = minLatitude;
    }

    public Double getMinLatitude() {
        return minLatitude;
    }

    public Double getMaxLatitude() {
        return maxLatitude;
    }

    public void setMaxLatitude(Double maxLatitude) {
        this.maxLatitude = maxLatitude;
    }

    public Double getMaxLongitude() {
        return maxLongitude;
    }

    public void setCenterLongitude(Double centerLongitude) {
        this.centerLongitude = centerLongitude;
    }

    public Double getMinLongitude() {
        return minLongitude;
    }

    public void setMinLongitude(Double minLongitude) {
        this.minLongitude = minLongitude;
    }

    public void setMaxLongitude(Double maxLongitude) {
        this.maxLongitude = maxLongitude;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Double getAverageFlow() {
        return averageFlow;
    }

    /**
     * pointTotal and statusCode are int and read 0 when unset. The other figures are Double and
     * stay null.
     */
    public void setPointTotal(int pointTotal) {
        this.pointTotal = pointTotal;
    }

    public void setTotalFlow(Double totalFlow) {
        this.totalFlow = totalFlow;
    }

    public Double getCenterLatitude() {
        return centerLatitude;
    }

    public void setRainfall(Double rainfall) {
        this.rainfall = rainfall;
    }

    public Double getCenterLongitude() {
        return centerLongitude;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    public Double getTotalFlow() {
        return totalFlow;
    }

    public void setAverageFlow(Double averageFlow) {
        this.averageFlow = averageFlow;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public int getPointTotal() {
        return pointTotal;
    }

    public Double getRainfall() {
        return rainfall;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Double getTemperature() {
        return temperature;
    }

    /**
     * Neither the wind direction unit nor its range is checked here.
     */
    public void setWindDirection(Double windDirection) {
        this.windDirection = windDirection;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setWindSpeed(Double windSpeed) {
        this.windSpeed = windSpeed;
    }

    public Double getWindDirection() {
        return windDirection;
    }

    public Double getWindSpeed() {
        return windSpeed;
    }

    public String taskName;
    public String taskCode;
    public Date createTime;
    public int pointTotal;
    public Double averageFlow;
    public Double totalFlow;
    public Double rainfall;
    public Double temperature;
    public Double windSpeed;
    public Double windDirection;
    public int statusCode;
    public Double altitude;
    public Double minLatitude;
    public Double maxLatitude;
    public Double maxLongitude;
    public Double minLongitude;
    public Double centerLatitude;
    public Double centerLongitude;
}
