/*
 * Carries a daily summary as public fields; each of the 18 fields has a getter and a setter that
 * store and return the value unchanged, and nothing here computes a total or checks a value.
 */
package cn.valmetec.deepmonitor.Models;

import java.util.Date;

/**
 * One day's work of one vehicle: areas, hours, distances and depths, with per-day totals that
 * the work statistics fill in.
 */
public class FieldTaskSummary {
    public String getVmeId() {
        return vmeId;
    }

    public void setVmeId(String vmeId) {
        this.vmeId = vmeId;
    }

    public void setVehicleCard(String vehicleCard) {
        this.vehicleCard = vehicleCard;
    }

    public String getVehicleCard() {
        return vehicleCard;
    }

    public Date getJobDate() {
        return jobDate;
    }

    public void setWorkDist(Double workDist) {
        this.workDist = workDist;
    }

    public void setJobArea(Double jobArea) {
        this.jobArea = jobArea;
    }

    public Double getJobArea() {
        return jobArea;
    }

    public Double getJobAreaNg() {
        return jobAreaNg;
    }

    public void setJobAreaNg(Double jobAreaNg) {
        this.jobAreaNg = jobAreaNg;
    }

    public Double getTranHour() {
        return tranHour;
    }

    public void setTranDist(Double tranDist) {
        this.tranDist = tranDist;
    }

    public Double getJobHour() {
        return jobHour;
    }

    public void setJobHour(Double jobHour) {
        this.jobHour = jobHour;
    }

    public void setTranHour(Double tranHour) {
        this.tranHour = tranHour;
    }

    public void setJobDate(Date jobDate) {
        this.jobDate = jobDate;
    }

    public Double getAvgDeep() {
        return avgDeep;
    }

    /**
     * jobType and newDay are int and read 0 when unset. The other figures are Double and
     * stay null.
     */
    public void setJobType(int jobType) {
        this.jobType = jobType;
    }

    public void setMaxDeep(Double maxDeep) {
        this.maxDeep = maxDeep;
    }

    public Double getWorkDist() {
        return workDist;
    }

    public void setMinDeep(Double minDeep) {
        this.minDeep = minDeep;
    }

    public Double getTranDist() {
        return tranDist;
    }

    public void setPlotArea(Double plotArea) {
        this.plotArea = plotArea;
    }

    public Double getMaxDeep() {
        return maxDeep;
    }

    public void setAvgDeep(Double avgDeep) {
        this.avgDeep = avgDeep;
    }

    public Double getDayPlotArea() {
        return dayPlotArea;
    }

    public void setDayPlotArea(Double dayPlotArea) {
        this.dayPlotArea = dayPlotArea;
    }

    public int getJobType() {
        return jobType;
    }

    public Double getMinDeep() {
        return minDeep;
    }

    public void setNewDay(int newDay) {
        this.newDay = newDay;
    }

    public Double getPlotArea() {
        return plotArea;
    }

    public void setDayJobAreaNg(Double dayJobAreaNg) {
        this.dayJobAreaNg = dayJobAreaNg;
    }

    public int getNewDay() {
        return newDay;
    }

    public void setDayJobArea(Double dayJobArea) {
        this.dayJobArea = dayJobArea;
    }

    public Double getDayJobAreaNg() {
        return dayJobAreaNg;
    }

    public Double getDayJobArea() {
        return dayJobArea;
    }

    public String vmeId;
    public String vehicleCard;
    /**
     * The setter keeps the caller's Date object itself, so later changes to that object show here.
     */
    public Date jobDate;
    /**
     * Passed to WorkRecord.getJobTypeName it is boxed; codes -1 to 9 get a name there, while any
     * other code gives an empty string.
     */
    public int jobType;
    /**
     * The three depths are set separately, and no check keeps minDeep at or below avgDeep and
     * avgDeep at or below maxDeep.
     */
    public Double avgDeep;
    public Double maxDeep;
    public Double minDeep;
    public Double plotArea;
    /**
     * Day totals and per-record figures such as jobArea are separate fields, so nothing here keeps
     * them in step.
     */
    public Double dayJobArea;
    public Double dayJobAreaNg;
    /**
     * What newDay's values mean is not fixed by this class.
     */
    public int newDay;
    public Double dayPlotArea;
    /**
     * jobArea and jobAreaNg are independent; no rule here ties one to the other or to plotArea.
     */
    public Double jobArea;
    public Double jobAreaNg;
    /**
     * Hours and distances are boxed, so unboxing an unset one into a double throws
     * NullPointerException.
     */
    public Double tranHour;
    public Double jobHour;
    public Double workDist;
    public Double tranDist;
}
