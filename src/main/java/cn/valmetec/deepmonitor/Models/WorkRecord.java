package cn.valmetec.deepmonitor.Models;

import com.baidu.mapapi.model.LatLng;

import java.util.Date;
import java.util.List;

/**
 * One job record with time, area, plot, place, operator, job type and the driven track.
 */
public class WorkRecord {
    /**
     * jobType must not be null, because the switch unboxes it. Codes from -1 to 9 map to names,
     * and any other code gives "".
     */
    public static String getJobTypeName(Integer jobType) {
        String name = "";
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

    public String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public java.util.Date getTime() {
        return time;
    }

    public void setTime(java.util.Date time) {
        this.time = time;
    }


    public java.util.Date time;

    public double getArea() {
        return area;
    }

    public void setArea(double area) {
        this.area = area;
    }

    public double area;

    public String getPlotName() {
        return plotName;
    }

    public void setPlotName(String plotName) {
        this.plotName = plotName;
    }

    public String plotName;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String location;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String note;

    /**
     * volume has a setter only and is read through the public field.
     */
    public void setVolume(double volume) {
        this.volume = volume;
    }

    public double volume;


    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String operatorName;


    public Integer getJobType() {
        return jobType;
    }

    public void setJobType(Integer jobType) {
        this.jobType = jobType;
    }

    public Integer jobType;



    public List<LatLng> getTrack() {
        return track;
    }

    /**
     * The list is kept by reference, so later changes by the caller show up here.
     */
    public void setTrack(List<LatLng> track) {
        this.track = track;
    }

    public List<LatLng> track;
}
