/*
 * Holds one vehicle's ids, card, dates and place names as public fields; UserProfile fills it from
 * JSON and writes it back.
 */
package cn.valmetec.deepmonitor.Models;

import java.io.Serializable;
import java.util.Date;

/**
 * Being Serializable with no declared serialVersionUID, its stream id comes from the class shape,
 * so adding or removing fields makes copies serialized earlier fail to read back.
 */
public class VehicleInfo implements Serializable {
    /**
     * vehicleId and the five place names have setters only; UserProfile.toJson reads them straight
     * from the public fields.
     */
    public Integer vehicleId;

    /**
     * vmeId is the key LocalDataSetApp.formatCard matches against to find vehicleCard.
     */
    public String vmeId;

    public String vehicleNum;

    public String vehicleCard;

    /**
     * Both dates keep the caller's Date object and may be null.
     */
    public Date reportTime;

    public Date expireDate;

    public String provinceName;

    public String cityName;

    public String countyName;

    public String townName;

    public String villName;

    public String getVmeId() {
        return vmeId;
    }


    public void setVehicleId(Integer vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setVmeId(String vmeId) {
        this.vmeId = vmeId;
    }

    public void setReportTime(Date reportTime) {
        this.reportTime = reportTime;
    }

    public String getVehicleNum() {
        return vehicleNum;
    }

    public void setVehicleNum(String vehicleNum) {
        this.vehicleNum = vehicleNum;
    }


    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public String getVehicleCard() {
        return vehicleCard;
    }

    public void setVehicleCard(String vehicleCard) {
        this.vehicleCard = vehicleCard;
    }

    public Date getReportTime() {
        return reportTime;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public void setTownName(String townName) {
        this.townName = townName;
    }
    public void setVillName(String villName){
        this.villName = villName;
    }

}
