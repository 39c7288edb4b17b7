/*
 * Holds a user, the owner's details and a vehicle list, and turns them into JSON text and back.
 * toJson writes the owner fields and a VehileList array of vehicle objects, and fromJson reads the
 * same keys back, so a key renamed in one must be renamed in the other. status is neither written
 * nor read, so it is lost on a round trip.
 */
package cn.valmetec.deepmonitor.Models;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {
    public Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }


    public void setVehicles(List<VehicleInfo> vehicles) {
        this.vehicles = vehicles;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Integer userId;
    public String userName;
    public Integer userType;
    public String ownerId;
    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerTelNum() {
        return ownerTelNum;
    }

    public void setOwnerTelNum(String ownerTelNum) {
        this.ownerTelNum = ownerTelNum;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String ownerName;
    public String ownerTelNum;
    public String address;
    public String provinceName;
    public String cityName;
    public String countyName;


    public List<VehicleInfo> getVehicles() {
        return vehicles;
    }

    public List<VehicleInfo> vehicles;

    /**
     * Builds the vehicle array first, then the owner object around it; vehicles must be non-null,
     * as the loop calls vehicles.size().
     */
    public String toJson() {
        JSONObject owner = new JSONObject();

        JSONArray vehicleList = new JSONArray();
        for (int i = 0; i < vehicles.size(); i++) {
            JSONObject vehicle = new JSONObject();
            VehicleInfo info = vehicles.get(i);
            try {
                // JSONObject.put with a null value removes the key, so any null field leaves its
                // key out, and fromJson then fails on that key and returns null.
                vehicle.put("VehicleID", info.vehicleId);
                vehicle.put("VMEID", info.vmeId);
                vehicle.put("VehicleNum", info.vehicleNum);
                vehicle.put("VehicleCard", info.vehicleCard);

                // Dates go out as yyyy-MM-dd, so the time of day is lost on a round trip through
                // fromJson. A missing date goes out as empty text, which fromJson reads back as null.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                vehicle.put("ReportTime", info.reportTime == null ? "" : sdf.format(info.reportTime));
                vehicle.put("Expireddate", info.expireDate == null ? "" : sdf.format(info.expireDate));

                vehicle.put("ProvinceName", info.provinceName);
                vehicle.put("CityName", info.cityName);
                vehicle.put("CountyName", info.countyName);
                vehicle.put("TownName", info.townName);
                vehicle.put("VillName", info.villName);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A vehicle is added even when a put failed part way, carrying only the keys written
            // before the failure.
            vehicleList.put(vehicle);
        }
        try {
            // userId is put as a number, which fromJson reads back through getString and parseInt.
            owner.put("UserID", this.userId);
            owner.put("UserName", this.userName);
            owner.put("UserType", this.userType);
            owner.put("OwnerID", this.ownerId);
            owner.put("OwnerName", this.ownerName);
            owner.put("OwnerTelNum", this.ownerTelNum);
            owner.put("Address", this.address);
            owner.put("ProvinceName", this.provinceName);
            owner.put("CityName", this.cityName);
            owner.put("CountyName", this.countyName);


            owner.put("VehileList", vehicleList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return owner.toString();
    }


    /**
     * Returns null when the text is not a JSON object or any expected key is missing or has the
     * wrong type; otherwise every field except status is set.
     */
    public static UserProfile fromJson(String json) {
        UserProfile ownerInfo = null;
        JSONArray vehicleInfos;
        try {
            JSONObject owner = new JSONObject(json);
            ownerInfo = new UserProfile();

            // getString accepts a number as well as a string, so UserID 5 and "5" both give 5;
            // text that is not an integer throws NumberFormatException, which the JSONException
            // catch does not handle.
            ownerInfo.setUserId(Integer.parseInt(owner.getString("UserID")));
            // String fields use getString, so a number in place of text is turned into its string
            // form rather than refused.
            ownerInfo.setUserName(owner.getString("UserName"));
            // getInt accepts a number or numeric text; anything else throws JSONException and the
            // whole profile becomes null.
            ownerInfo.setUserType(owner.getInt("UserType"));
            ownerInfo.setOwnerId(owner.getString("OwnerID"));
            ownerInfo.setOwnerName(owner.getString("OwnerName"));
            ownerInfo.setOwnerTelNum(owner.getString("OwnerTelNum"));

            ownerInfo.setAddress(owner.getString("Address"));

            ownerInfo.setProvinceName(owner.getString("ProvinceName"));
            ownerInfo.setCityName(owner.getString("CityName"));
            ownerInfo.setCountyName(owner.getString("CountyName"));

            vehicleInfos = owner.getJSONArray("VehileList");

            // Vehicles keep the array's order, and duplicates are kept as they come.
            List<VehicleInfo> vehicleList = new ArrayList<VehicleInfo>();
            for (int i = 0; i < vehicleInfos.length(); i++) {
                VehicleInfo vehicle = new VehicleInfo();

                vehicle.setVehicleId(vehicleInfos.getJSONObject(i).getInt("VehicleID"));
                vehicle.setVmeId(vehicleInfos.getJSONObject(i).getString("VMEID"));
                vehicle.setVehicleNum(vehicleInfos.getJSONObject(i).getString("VehicleNum"));
                vehicle.setVehicleCard(vehicleInfos.getJSONObject(i).getString("VehicleCard"));
                // parse with a ParsePosition never throws: text that does not start with a
                // yyyy-MM-dd date gives null, and anything after the date, such as a time, is
                // ignored.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                vehicle.setReportTime(sdf.parse(vehicleInfos.getJSONObject(i).getString("ReportTime"), new ParsePosition(0)));
                vehicle.setExpireDate(sdf.parse(vehicleInfos.getJSONObject(i).getString("Expireddate"), new ParsePosition(0)));
                vehicle.setProvinceName(vehicleInfos.getJSONObject(i).getString("ProvinceName"));
                vehicle.setCityName(vehicleInfos.getJSONObject(i).getString("CityName"));
                vehicle.setCountyName(vehicleInfos.getJSONObject(i).getString("CountyName"));
                vehicle.setTownName(vehicleInfos.getJSONObject(i).getString("TownName"));
                vehicle.setVillName(vehicleInfos.getJSONObject(i).getString("VillName"));
                vehicleList.add(vehicle);
            }
            ownerInfo.setVehicles(vehicleList);
        } catch (JSONException e) {
            e.printStackTrace();
            // One bad field discards everything parsed so far, vehicles included, so callers get
            // null rather than a partial profile.
            ownerInfo = null;
        }
        return ownerInfo;
    }
}
