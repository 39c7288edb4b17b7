/*
 * Carries one archive record as public fields with accessors that store values unchanged; nothing
 * here converts, checks or fills in a default.
 */
package cn.valmetec.deepmonitor.Models;

import java.util.Date;

/**
 * One vehicle's archive: tractor and subsoiler details, pictures and installation.
 */
public class WorkReport {
    public String getVin() {
        return vin;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }

    /**
     * archiveId and subsoilerLines are int and read 0 when never set, unlike the nullable strings
     * and dates.
     */
    public void setArchiveId(int archiveId) {
        this.archiveId = archiveId;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * Nothing here checks that purchaseDate comes before installDate.
     */
    public void setPurchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public double getVoltage() {
        return voltage;
    }

    public void setInstallDate(Date installDate) {
        this.installDate = installDate;
    }

    public void setPtoNum(String ptoNum) {
        this.ptoNum = ptoNum;
    }

    public void setSubsoilerWidth(double subsoilerWidth) {
        this.subsoilerWidth = subsoilerWidth;
    }

    public void setSubsoilerLines(int subsoilerLines) {
        this.subsoilerLines = subsoilerLines;
    }

    public String getPtoNum() {
        return ptoNum;
    }

    public void setAddedTime(Date addedTime) {
        this.addedTime = addedTime;
    }

    public void setVmeId(String vmeId) {
        this.vmeId = vmeId;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public void setSubsoilerNum(String subsoilerNum) {
        this.subsoilerNum = subsoilerNum;
    }

    public String getSubsoilerNum() {
        return subsoilerNum;
    }

    public void setSubsoilerType(String subsoilerType) {
        this.subsoilerType = subsoilerType;
    }

    public double getSubsoilerWidth() {
        return subsoilerWidth;
    }

    public void setTractorPicPath(String tractorPicPath) {
        this.tractorPicPath = tractorPicPath;
    }

    public String getSubsoilerType() {
        return subsoilerType;
    }

    public void setSubsoilerPicPath(String subsoilerPicPath) {
        this.subsoilerPicPath = subsoilerPicPath;
    }

    public int getSubsoilerLines() {
        return subsoilerLines;
    }

    public void setScannedDocPicPath(String scannedDocPicPath) {
        this.scannedDocPicPath = scannedDocPicPath;
    }

    public String getTractorPicPath() {
        return tractorPicPath;
    }

    public void setInstallUnit(String installUnit) {
        this.installUnit = installUnit;
    }

    public String getSubsoilerPicPath() {
        return subsoilerPicPath;
    }

    /**
     * simNumber, scannedDocPicPath, vmeId, addedTime and archiveId have setters only and are read
     * through the public fields.
     */
    public void setSimNumber(String simNumber) {
        this.simNumber = simNumber;
    }

    public String getInstallUnit() {
        return installUnit;
    }

    public void setInstallerName(String installerName) {
        this.installerName = installerName;
    }

    public String getInstallerName() {
        return installerName;
    }

    public void setInstallerPhone(String installerPhone) {
        this.installerPhone = installerPhone;
    }

    public String getInstallerPhone() {
        return installerPhone;
    }

    public void setInstallState(String installState) {
        this.installState = installState;
    }

    public Date getInstallDate() {
        return installDate;
    }

    public String getInstallState() {
        return installState;
    }

    /**
     * vin and the other identifiers are plain strings with no format check.
     */
    public String vin;

    /**
     * The Date fields keep the caller's object, so later changes to that Date show in this record.
     */
    public Date purchaseDate;

    public String ptoNum;

    /**
     * voltage and subsoilerWidth are primitive and read 0.0 when unset, so a real 0 cannot be told
     * from a missing value.
     */
    public double voltage;

    public double subsoilerWidth;

    public String subsoilerType;

    public Date addedTime;

    public String vmeId;

    /**
     * subsoilerNum and subsoilerType are strings with no fixed format here.
     */
    public String subsoilerNum;

    /**
     * The three picture paths are only strings; nothing here opens or checks the files they name.
     */
    public String tractorPicPath;

    /**
     * Stored as given; a negative or zero line count is not refused.
     */
    public int subsoilerLines;

    /**
     * installUnit, installerName and installerPhone are free text; the phone is not validated.
     */
    public String installUnit;

    /**
     * Kept as text, so leading zeros in the number survive.
     */
    public String simNumber;

    public String subsoilerPicPath;

    public String scannedDocPicPath;

    public String installerName;

    public String installerPhone;

    /**
     * installDate may be null; nothing checks it against addedTime.
     */
    public Date installDate;

    /**
     * installState is free text; no set of allowed values is enforced here.
     */
    public String installState;

    public int archiveId;

}
