package cn.valmetec.deepmonitor.Models;

import java.util.Date;

/**
 * One work report for a device: times, speed, quantity and unit, crop, owner and place.
 */
public class WorkReport {
    public String getDeviceNo() {
        return deviceNo;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    /**
     * status and workType are int and read 0 when never set, unlike the nullable strings and
     * dates.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    /**
     * Nothing here checks that startTime comes before endTime.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public double getSpeed() {
        return speed;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    /**
     * quantity means something only together with unit, because the unit is stored separately as
     * text.
     */
    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setWorkType(int workType) {
        this.workType = workType;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setReportTime(Date reportTime) {
        this.reportTime = reportTime;
    }

    public void setPlotName(String plotName) {
        this.plotName = plotName;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setCropName(String cropName) {
        this.cropName = cropName;
    }

    public String getCropName() {
        return cropName;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setCropVariety(String cropVariety) {
        this.cropVariety = cropVariety;
    }

    public String getUnit() {
        return unit;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public int getWorkType() {
        return workType;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getCropVariety() {
        return cropVariety;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getCounty() {
        return county;
    }

    /**
     * phone, town, plotName, reportTime and status have setters only and are read through the
     * public fields.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince() {
        return province;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getRemark() {
        return remark;
    }

    public String deviceNo;

    public Date startTime;

    public String operatorName;

    public double speed;

    public double quantity;

    public String unit;

    public Date reportTime;

    public String plotName;

    public String cropName;

    public String cropVariety;

    public int workType;

    public String ownerName;

    public String phone;

    public String county;

    public String town;

    public String address;

    public String province;

    public Date endTime;

    public String remark;

    public int status;

}
