/*
 * getJobTypeName maps a numeric job type to its display name. The rest is public fields with
 * accessors that store values as given, including the plot boundary both as text and as a LatLng
 * list.
 */
package cn.valmetec.deepmonitor.Models;

import com.baidu.mapapi.model.LatLng;

import java.util.Date;
import java.util.List;

/**
 * One worked plot: vehicle card, date, area, boundary and its points, owner, place and job type.
 */
public class WorkRecord {
    public static String getJobTypeName(Integer jobType) {
        String name = "";
        // Switching on an Integer unboxes it, so a null jobType throws NullPointerException; a
        // code outside -1 to 9 matches no case and the empty string comes back. For example, 3
        // gives 喷药作业 and 10 gives an empty name.
        switch (jobType) {
            case -1://作业
                name = "作业";
                break;
            case 0:
                name = "VMC";
                break;
            case 1://深松作业
                name = "深松作业";
                break;
            case 2://收获作业
                name = "收获作业";
                break;
            case 3://喷药作业
                name = "喷药作业";
                break;
            case 4://插秧作业
                name = "插秧作业";
                break;
            case 5://翻地作业
                name = "翻地作业";
                break;
            case 6://秸秆还田
                name = "秸秆还田";
                break;
            case 7://平地作业
                name = "平地作业";
                break;
            case 8://旋耕作业
                name = "旋耕作业";
                break;

            case 9://播种作业
                name = "播种作业";
                break;
        }
        return name;
    }

    public String vehicleCard;

    public String getVehicleCard() {
        return vehicleCard;
    }

    public void setVehicleCard(String vehicleCard) {
        this.vehicleCard = vehicleCard;
    }


    public java.util.Date getTime() {
        return time;
    }

    public void setTime(java.util.Date time) {
        this.time = time;
    }


    /**
     * time keeps the caller's Date object, not a copy.
     */
    public java.util.Date time;

    public double getArea() {
        return area;
    }

    public void setArea(double area) {
        this.area = area;
    }

    /**
     * area and distance are primitive and read 0.0 until set, while jobType is boxed and stays
     * null, which getJobTypeName cannot take.
     */
    public double area;

    public String getPlotBoundary() {
        return plotBoundary;
    }

    public void setPlotBoundary(String plotBoundary) {
        this.plotBoundary = plotBoundary;
    }

    /**
     * Kept as raw text; nothing here parses it or checks it against points.
     */
    public String plotBoundary;

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String ownerName;

    public String getOwnerTelNum() {
        return ownerTelNum;
    }

    public void setOwnerTelNum(String ownerTelNum) {
        this.ownerTelNum = ownerTelNum;
    }

    public String ownerTelNum;

    /**
     * distance has a setter only and is read through the public field.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double distance;


    public String getWorkPlace() {
        return workPlace;
    }

    public void setWorkPlace(String workPlace) {
        this.workPlace = workPlace;
    }

    public String workPlace;


    public Integer getJobType() {
        return jobType;
    }

    public void setJobType(Integer jobType) {
        this.jobType = jobType;
    }

    public Integer jobType;



    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
    }

    /**
     * The setter keeps the caller's list itself, so later edits to that list show here; it may be
     * null.
     */
    public List<LatLng> points;
}
