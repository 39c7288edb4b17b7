/*
 * Wraps the monitoring service for the app: login, password and SMS-code calls, vehicle positions,
 * plot and work history, vehicle archives and a version check. Every SOAP method builds its own
 * ksoap2 transport and SOAP 1.1 envelope, adds named request properties, calls the operation and
 * maps the reply into model objects. The reply is read in one of two ways. Plain operations return
 * a SoapObject under "<Operation>Result", while the "_Compress" operations put gzip-compressed
 * JSON text in the first body property, which GzipUtils.decompress turns back into JSON. The only
 * shared state is the static service URL. Failures come back as return values (0, false, null or
 * status 7), not as checked exceptions.
 */
package cn.valmetec.deepmonitor.api;

import android.util.Log;

import cn.valmetec.deepmonitor.Helpers.DateUtils;
import cn.valmetec.deepmonitor.Helpers.GpsConverter;
import cn.valmetec.deepmonitor.Helpers.GzipUtils;
import cn.valmetec.deepmonitor.Helpers.LogUtils;
import cn.valmetec.deepmonitor.Models.ApiResult;
import cn.valmetec.deepmonitor.Models.FieldTaskSummary;
import cn.valmetec.deepmonitor.Models.GpsFix;
import cn.valmetec.deepmonitor.Models.OperationStats;
import cn.valmetec.deepmonitor.Models.RegionInfo;
import cn.valmetec.deepmonitor.Models.UserProfile;
import cn.valmetec.deepmonitor.Models.VehicleInfo;
import cn.valmetec.deepmonitor.Models.WorkRecord;
import cn.valmetec.deepmonitor.Models.WorkReport;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Methods keep no instance state, so one instance can serve any number of calls. Each call opens
 * its own connection and blocks until the reply arrives.
 */
public class ServerApi {
    /**
     * Read once from the "deepmonitor.serviceUrl" system property when the class loads, with the
     * built-in address as the fallback. Every method passes it to a new HttpTransportSE.
     */
    private static String serviceUrl = System.getProperty("deepmonitor.serviceUrl", "https://www.monitor-service.example/WCF_Android/Service.svc");

    /**
     * Returns the integer from ResetPasswordResult, or 0 when the reply is empty or the call fails
     * with an IOException or XmlPullParserException. A non-numeric result throws
     * NumberFormatException to the caller, because nothing here catches it.
     */
    public int resetPassword(String phone, String smsCode){
        int result = 0;
        final HttpTransportSE httpTransport = new HttpTransportSE(serviceUrl);
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject("http://tempuri.org/", "ResetPassword");
        request.addProperty("telenum", phone);
        request.addProperty("smscode", smsCode);

        envelope.bodyOut = request;
        // With dotNet set, ksoap2 encodes the body in the form a .NET service expects; every
        // method in this class sets it.
        envelope.dotNet = true;
        // Debug mode makes the transport keep the raw request and response text in requestDump and
        // responseDump; nothing in this class reads them.
        httpTransport.debug = true;
        try
        {
            // The SOAP action is the request namespace's IService path plus the operation name,
            // and it must match the name given to the SoapObject above. The call does blocking
            // network I/O, so on Android it has to run off the main thread.
            httpTransport.call("http://tempuri.org/IService/" +"ResetPassword",envelope);
            // getResponse is only a presence check. The value itself is read from bodyIn by the
            // property name "<Operation>Result".
            if(envelope.getResponse() != null) {
                SoapObject reset_resp = (SoapObject) envelope.bodyIn;
                // For example, a reply whose ResetPasswordResult is "1" gives 1. What each code
                // means is defined by the server.
                result = Integer.parseInt(reset_resp.getPropertyAsString("ResetPassword" + "Result"));
            }
            else
                result = 0;
        }
        catch (IOException e){
            // On a transport or parse error only the message is logged, and result keeps its
            // initial 0.
            LogUtils.logError("ResetPassword",e.getMessage());
        }
        catch (XmlPullParserException e) {
            LogUtils.logError("ResetPassword",e.getMessage());
        }
        return result;
    }

    /**
     * 修改用户登录密码
     * @param phone 用户注册的手机号
     * @param smsCode 服务器验证码
     * @param newPwd 新密码
     * @return 服务器返回的结果码，请求失败时返回 0
     */
    public int updatePassword(String phone, String smsCode, String newPwd)
    {
        // Same request shape as resetPassword plus "newpwd", sent to the UpDateUserPwd2 operation.
        // It returns the server's code, or 0 on an empty reply or an I/O or XML error.
        int result = 0;
        final HttpTransportSE httpTransport = new HttpTransportSE(serviceUrl);
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject("http://tempuri.org/", "UpDateUserPwd2");
        request.addProperty("telenum", phone);
        request.addProperty("smscode", smsCode);
        request.addProperty("newpwd", newPwd);

        envelope.bodyOut = request;
        envelope.dotNet = true;
        httpTransport.debug = true;
        try
        {
            httpTransport.call("http://tempuri.org/IService/" +"UpDateUserPwd2",envelope);
            if(envelope.getResponse() != null) {
                SoapObject reset_resp = (SoapObject) envelope.bodyIn;
                // The result is read with getProperty(...).toString() rather than
                // getPropertyAsString, and parseInt throws for non-numeric text.
                result = Integer.parseInt(reset_resp.getProperty("UpDateUserPwd2" + "Result").toString());
            }
            else
                result = 0;
        }
        catch (IOException e)
        {
            // Errors are only printed, so callers see the same 0 as for an empty reply and cannot
            // tell the two apart.
            e.printStackTrace();
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return  result;
    }

    /**
     * 用户登录
     * @param userName 用户登录帐号
     * @param password 密码
     * @param needLoadOwnerInfo 是否需要获取用户信息
     * @return 返回用户登录信息
     */
    public UserProfile ownerLogIn(String userName, String password, boolean needLoadOwnerInfo) {
        // The returned UserProfile is never null. Its status carries the outcome: the server's
        // LoginResult, or 7 for an empty reply, an exception or a login without vehicles.
        final HttpTransportSE httpTransport = new HttpTransportSE(serviceUrl);
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject("http://tempuri.org/", "OwnerLogIn");
        request.addProperty("username", userName);
        request.addProperty("password", password);
        // Sent as a boolean property; the flag is passed to the server as needDetailInfo and does
        // not change how the reply is parsed here.
        request.addProperty("needDetailInfo", needLoadOwnerInfo);

        envelope.bodyOut = request;
        envelope.dotNet = true;
        httpTransport.debug = true;
        UserProfile result = new UserProfile();
        try {
            httpTransport.call("http://tempuri.org/IService/" + "OwnerLogIn", envelope);
            if(envelope.getResponse() != null)
            {
                // The login payload is a nested SoapObject under OwnerLogInResult; a different
                // shape throws ClassCastException, which the final catch turns into status 7.
                SoapObject loginDetails = (SoapObject) ((SoapObject)envelope.bodyIn).getProperty("OwnerLogIn" + "Result");
                // "VehileList" is the property name exactly as the reply carries it. It is fetched
                // before the status check, so it is read even for failed logins.
                SoapObject vehicles = (SoapObject) loginDetails.getProperty("VehileList");
                // LoginResult becomes the status as-is. Only 1 leads to the profile and vehicles
                // being copied; any other value is returned with the remaining fields unset.
                result.setStatus(Integer.parseInt(loginDetails.getPropertyAsString("LoginResult")));
                if(result.getStatus() == 1) {
                    result.setAddress(loginDetails.getPropertyAsString("Address"));
                    result.setCityName(loginDetails.getPropertyAsString("CityName"));
                    result.setCountyName(loginDetails.getPropertyAsString("CountyName"));
                    result.setOwnerId(loginDetails.getPropertyAsString("OwnerID"));
                    result.setOwnerName(loginDetails.getPropertyAsString("OwnerName"));
                    result.setOwnerTelNum(loginDetails.getPropertyAsString("OwnerTelNum"));
                    result.setProvinceName(loginDetails.getPropertyAsString("ProvinceName"));
                    result.setUserId(Integer.parseInt(loginDetails.getPropertyAsString("UserID")));
                    result.setUserName(loginDetails.getPropertyAsString("UserName"));
                    result.setUserType(Integer.parseInt(loginDetails.getPropertyAsString("UserType")));

                    List<VehicleInfo> vehicleInfoList = new ArrayList<VehicleInfo>();
                    // A successful login with a missing or empty vehicle list is downgraded to
                    // status 7, so a caller cannot tell it from a network failure by status alone.
                    if(vehicles != null && vehicles.getPropertyCount() > 0)
                    {
                        for(int i=0; i< vehicles.getPropertyCount(); i++){
                            SoapObject vehicle = ((SoapObject)vehicles.getProperty(i));
                            VehicleInfo item = new VehicleInfo();
                            item.setCityName(vehicle.getPropertyAsString("CityName"));
                            item.setCountyName(vehicle.getPropertyAsString("CountyName"));
                            item.setProvinceName(vehicle.getPropertyAsString("ProvinceName"));
                            // A local SimpleDateFormat per vehicle; the pattern reads only the
                            // leading yyyy-MM-dd part, because parse(String) does not need to
                            // consume the whole text.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            try {
                                // Both dates share one try, so if ReportTime fails to parse,
                                // ExpireDate is left unset as well. The vehicle is still added.
                                item.setReportTime(dateFormat.parse(vehicle.getPropertyAsString("ReportTime")));
                                item.setExpireDate(dateFormat.parse(vehicle.getPropertyAsString("Expireddate")));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                            item.setTownName(vehicle.getPropertyAsString("TownName"));
                            item.setVmeId(vehicle.getPropertyAsString("VMEID"));
                            item.setVehicleCard(vehicle.getPropertyAsString("VehicleCard"));
                            item.setVehicleId(Integer.parseInt(vehicle.getPropertyAsString("VehicleID")));
                            // A value containing "anyType" (how ksoap2 prints an element with no
                            // text) is stored as a single space instead of that marker text.
                            item.setVehicleNum(vehicle.getPropertyAsString("VehicleNum").contains("anyType")? " ":vehicle.getPropertyAsString("VehicleNum"));
                            item.setVillName(vehicle.getPropertyAsString("VillName"));
                            vehicleInfoList.add(item);
                        }
                        // The vehicle list is attached only after every entry parsed; an exception
                        // in any vehicle (for example a non-numeric VehicleID) skips this and ends
                        // in status 7.
                        result.setVehicles(vehicleInfoList);
                    }
                    else
                        result.setStatus(7);
                }
            }
            else
                result.setStatus(7);
        } catch (IOException e) {
            result.setStatus(7);
        } catch (XmlPullParserException e) {
            result.setStatus(7);
        }
        catch (Exception e){
            // Any other runtime failure during parsing also maps to status 7, even if some profile
            // fields were already filled in.
            result.setStatus(7);
        }
        return result;
    }

    /**
     * 版本检查
     * @return 返回版本检查结果信息
     */
    public RegionInfo getVersionInfo(){
        // Stays null unless the version file was opened, so null tells the caller the check could
        // not be made.
        RegionInfo versionInfo = null;
        String[] param;
        HttpURLConnection conn = null;
        try {
            // The address comes from the "deepmonitor.versionUrl" system property, with a built-in
            // fallback. It is a plain HTTP GET of a text file, not a SOAP call.
            URL url = new URL(System.getProperty("deepmonitor.versionUrl", "http://www.monitor-service.example/app.ver"));
            conn = (HttpURLConnection) url.openConnection();
            InputStream inputStream = conn.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            // Created only after the stream opened. An empty file therefore yields a RegionInfo
            // with no fields set rather than null.
            versionInfo = new RegionInfo();
            String s;

            while ((s = br.readLine()) != null) {
                // The key is matched case-insensitively anywhere in the line, so "VERSION=..."
                // also counts. A line holding both "version" and "notice" goes through both
                // branches.
                if(s.toLowerCase().contains("version")){
                    // "version=1.2=7" gives version "1.2" and update message "7". With four or more
                    // parts only the version is set.
                    param = s.split("=");
                    if(param.length >= 2) {
                        versionInfo.setVersion(param[1]);
                        if (param.length == 3)
                            versionInfo.setUpdateMessage(param[2]);
                    }
                }
                //获取发行说明
                if(s.toLowerCase().contains("notice")){
                    // Quotes are stripped first and exactly one "=" must remain. So notice="Fixes" sets
                    // the notice to "Fixes", while notice text that itself contains "=" is ignored.
                    param = s.replace("\"","").split("=");
                    if(param.length == 2)
                        versionInfo.setNotice(param[1]);
                }
           }
            // Closing the reader is only reached when every line was read without error.
            br.close();
        }
        catch (Exception e)
        {
            // Any failure, including a malformed URL, an HTTP error status or a read error,
            // discards partial results and returns null.
            versionInfo = null;
        }
        finally {
            // Runs on both paths, so the connection is released whether parsing finished or threw.
            if (conn != null)
                conn.disconnect();
        }
        return versionInfo;
    }

    /**
     * Plot history around a point, filtered by owner and job type. It returns null on a failed or
     * empty reply and an empty list when the server sends an empty JSON array.
     */
    public List<WorkRecord> getHisPlotListEx(double longitude, double latitude, double bufferDis, int selectToday, String owner_id, int jobtype){
        final HttpTransportSE httpTransport = new HttpTransportSE(serviceUrl);
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject("http://tempuri.org/", "GetHisPlotListEx_Compress");
        // The coordinates and buffer distance are sent as text. For example, a longitude of 116.5
        // is sent as "116.5", while type and jobtype go as integers.
        request.addProperty("longitude", Double.toString(longitude));
        request.addProperty("latitude", Double.toString(latitude));
        request.addProperty("buffdis", Double.toString(bufferDis));
        request.addProperty("type", selectToday);
        request.addProperty("ownerID",owner_id);
        request.addProperty("jobtype",jobtype);

        envelope.bodyOut = request;
        envelope.dotNet = true;
        httpTransport.debug = true;
        try
        {
            httpTransport.call("http://tempuri.org/IService/" + "GetHisPlotListEx_Compress", envelope);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // Declared after the call, so a failed call still falls through to the response check
        // below.
        List<WorkRecord> list = null;
        try{
            // The first body property holds compressed text; after decompression it must be a JSON
            // array of plot objects.
            if(envelope.getResponse() != null) {
                SoapObject response = (SoapObject) envelope.bodyIn;
                String jsonString = response.getProperty(0).toString();
                jsonString = GzipUtils.decompress(jsonString);
                // The list exists only once a response is present, so null and an empty list mean
                // different things to the caller.
                list = new ArrayList<WorkRecord>();
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    WorkRecord record = new WorkRecord();
                    // getHisPlotList uses the same mapping, and the two must be kept in step.
                    record.setVehicleCard(jsonObject.getString("VehicleCard"));
                    // Android's org.json getString returns numbers as text too, so PlotArea parses
                    // whether the server sends 12.5 or "12.5".
                    record.setArea(Double.parseDouble(jsonObject.getString("PlotArea")));
                    record.setDistance(Double.parseDouble(jsonObject.getString("Distance")));
                    record.setJobType(jsonObject.getInt("JobType"));
                    // The .NET date form is stripped to its millisecond count. For example,
                    // "/Date(1234+0800)/" becomes "1234", giving a Date 1234 ms after the epoch.
                    // Any other offset suffix stays in the string, and Long.parseLong then throws
                    // NumberFormatException, which none of the catches below handles.
                    String date = jsonObject.getString("JobDate").replace("/Date(", "").replace("+0800)/","");
                    record.setTime(new Date(Long.parseLong(date)));
                    // "PlotBoundry" is the key exactly as the JSON carries it, and the boundary is
                    // kept as raw text.
                    record.setPlotBoundary(jsonObject.getString("PlotBoundry"));
                    record.setOwnerName(jsonObject.getString("OwnerName"));
                    record.setOwnerTelNum(jsonObject.getString("OwnerTelNum"));
                    record.setWorkPlace(jsonObject.getString("WorkPlace"));
                    list.add(record);
                }
            }
        }
        catch(SoapFault e){
            // Each handled failure resets the list to null, so a partly filled list is never
            // returned.
            e.printStackTrace();
            list = null;
        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        } catch (IOException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Latest position and tool state for each vehicle of an owner. It returns null when the reply
     * is missing, has no entries or the call fails, never an empty list.
     */
    public List<OperationStats> getVehiclesPosition(String ownerID) {
        final HttpTransportSE httpTransport = new HttpTransportSE(serviceUrl);
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject("http://tempuri.org/", "GetVehiclesPosition");
        request.addProperty("ownerID", ownerID);

        envelope.bodyOut = request;
        envelope.dotNet = true;
        httpTransport.debug = true;
        try
        {
            httpTransport.call("http://tempuri.org/IService/" +"GetVehiclesPosition",envelope);
            if(envelope.getResponse() != null) {
                SoapObject response = (SoapObject) envelope.bodyIn;
                // The reply holds one child SoapObject per vehicle under
                // GetVehiclesPositionResult.
                response = (SoapObject) response.getProperty("GetVehiclesPosition" + "Result");
                List<OperationStats> vehicleInfoList = new ArrayList<OperationStats>();
                if (response.getPropertyCount() > 0) {
                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        SoapObject vehicle = ((SoapObject) response.getProperty(i));
                        OperationStats item = new OperationStats();
                        item.setDeviceId(vehicle.getPropertyAsString("VMEID"));
                        //将GPS转换为百度坐标
                        item.setLongitude(Double.parseDouble(vehicle.getPropertyAsString("Longitude")));
                        item.setLatitude(Double.parseDouble(vehicle.getPropertyAsString("Latitude")));
                        // LatLng takes latitude first. The converted point replaces both fields,
                        // so the stored values are in convertToBaidu's coordinate system, not raw
                        // GPS.
                        LatLng convertToBaidu = GpsConverter.convertToBaidu(new LatLng(item.getLatitude(), item.getLongitude()));
                        item.setLongitude(convertToBaidu.longitude);
                        item.setLatitude(convertToBaidu.latitude);
                        // Replacing 'T' with a space lets an ISO-style timestamp match this
                        // pattern. Trailing fractional seconds are ignored, since parse(String)
                        // stops after the seconds.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        try {
                            Log.i("GPSTime:", vehicle.getPropertyAsString("GPSTime").replace('T',' '));
                            // An unparseable GPSTime leaves gpsTime unset, but the vehicle is
                            // still added to the list.
                            item.setGpsTime(dateFormat.parse(vehicle.getPropertyAsString("GPSTime").replace('T', ' ')));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The short keys "jtn", "wds", "lss", "uss" and "wss" are used as the
                        // reply names them. The numeric ones throw NumberFormatException on bad
                        // text, and that propagates because only IOException and
                        // XmlPullParserException are caught.
                        item.setToolModel(vehicle.getPropertyAsString("jtn"));
                        item.setWorkDepth(Double.parseDouble(vehicle.getPropertyAsString("wds")));
                        item.setToolState(Integer.parseInt(vehicle.getPropertyAsString("lss")));
                        item.setSensorState(Integer.parseInt(vehicle.getPropertyAsString("uss")));
                        item.setWorkState(Integer.parseInt(vehicle.getPropertyAsString("wss")));
                        item.setSpeed(Double.parseDouble(vehicle.getPropertyAsString("GPSSpeed")));
                        item.setDirection(Double.parseDouble(vehicle.getPropertyAsString("CourseDirection")));
                        // Boolean.parseBoolean gives true only for "true" in any letter case;
                        // anything else, including null, reads as offline.
                        item.setOnline(Boolean.parseBoolean(vehicle.getPropertyAsString("IsOnline")));
                        vehicleInfoList.add(item);
                    }
                    // Only a non-empty result returns the list; every other path falls through to
                    // the null below.
                    return vehicleInfoList;
                }
            }
        }
        catch (IOException e)
        {

        }
        catch (XmlPullParserException e) {

        }
        return null;
    }

    /**
     * Per-vehicle work summaries for one owner, year and month, taken from compressed JSON. It
     * returns null on any handled failure or an empty reply.
     */
    public List<FieldTaskSummary> getVehiclesWork(String ownerID,int year,int month) {
        List<FieldTaskSummary> vehicleInfoList = null;
        final HttpTransportSE httpTransport = new HttpTransportSE(serviceUrl);
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject("http://tempuri.org/", "GetVehiclesWork_Compress");
        request.addProperty("ownerID", ownerID);
        request.addProperty("year", year);
        request.addProperty("month", month);

        envelope.bodyOut = request;
        envelope.dotNet = true;
        httpTransport.debug = true;
        try
        {
            httpTransport.call("http://tempuri.org/IService/" +"GetVehiclesWork_Compress",envelope);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        try{
                if (envelope.getResponse() != null) {
                    SoapObject response = (SoapObject) envelope.bodyIn;
                    // The same compressed-JSON convention as the plot lists: the first property,
                    // after decompression, is a JSON array.
                    String jsonString = response.getProperty(0).toString();
                    jsonString = GzipUtils.decompress(jsonString);
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray(jsonString);
                    // Built only after the JSON array parsed, so a JSONException returns null
                    // instead of an empty list.
                    vehicleInfoList = new ArrayList<FieldTaskSummary>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    FieldTaskSummary item = new FieldTaskSummary();
                    item.setVmeId(jsonObject.getString("VMEID"));
                    item.setVehicleCard(jsonObject.getString("VehicleCard"));
                    item.setPlotArea(Double.parseDouble(jsonObject.getString("PlotArea")));
                    item.setJobArea(Double.parseDouble(jsonObject.getString("JobArea")));
                    item.setJobAreaNg(Double.parseDouble(jsonObject.getString("JobAreaNG")));
                    String date = jsonObject.getString("JobDate");
                    //去掉 "/Date(" 前缀和 "+0800)/" 后缀
                    date = date.substring(6,date.length()-7);
                    // The cut is by position: "/Date(" is 6 characters and "+0800)/" is 7. For
                    // example, "/Date(1234+0800)/" (17 characters) keeps indexes 6 to 9, "1234". A
                    // suffix of any other length would cut off digits or leave extra characters.
                    item.setJobDate(new Date(Long.parseLong(date)));
                    item.setJobHour(Double.parseDouble(jsonObject.getString("JobHour")));
                    item.setTranHour(Double.parseDouble(jsonObject.getString("TranHour")));
                    item.setWorkDist(Double.parseDouble(jsonObject.getString("WorkDist")));
                    item.setTranDist(Double.parseDouble(jsonObject.getString("TranDist")));
                    // A positive AvgDeep has 50 added, so 220 becomes 270; zero or a negative
                    // value is stored as 0. MaxDeep and MinDeep are stored unchanged.
                    item.setAvgDeep(Double.parseDouble(jsonObject.getString("AvgDeep"))>0? Double.parseDouble(jsonObject.getString("AvgDeep"))+50:0);
                    item.setMaxDeep(Double.parseDouble(jsonObject.getString("MaxDeep")));
                    item.setMinDeep(Double.parseDouble(jsonObject.getString("MinDeep")));
                    item.setJobType(Integer.parseInt(jsonObject.getString("JobType")));
                    vehicleInfoList.add(item);
                }
                // Returning from inside the check means an empty reply reaches the null at the end
                // instead of an empty list.
                return vehicleInfoList;
            }

        }
        catch (SoapFault e){
           e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取地块列表
     * @param longitude 经度
     * @param latitude 纬度
     * @param distance 缓冲距离
     * @param type 类型
     * @return 返回地块列表
     */
    public List<WorkRecord> getHisPlotList(String longitude, String latitude, String distance, int type) {
        // The same mapping and null rules as getHisPlotListEx, but without owner and job-type
        // filters, and the caller supplies the coordinates already as text.
        final HttpTransportSE httpTransport = new HttpTransportSE(serviceUrl);
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject("http://tempuri.org/", "GetHisPlotList_Compress");
        // The strings are sent as given, with no parsing or validation, so their number format is
        // up to the caller.
        request.addProperty("longitude", longitude);
        request.addProperty("latitude", latitude);
        request.addProperty("buffdis", distance);
        request.addProperty("type", type);

        envelope.bodyOut = request;
        envelope.dotNet = true;
        httpTransport.debug = true;
        try
        {
            httpTransport.call("http://tempuri.org/IService/" +"GetHisPlotList_Compress",envelope);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // Null unless a response arrived; an empty JSON array gives an empty list.
        List<WorkRecord> list = null;
        try{
            if(envelope.getResponse() != null) {
                SoapObject response = (SoapObject) envelope.bodyIn;
                String jsonString = response.getProperty(0).toString();
                jsonString = GzipUtils.decompress(jsonString);
                list = new ArrayList<WorkRecord>();
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    WorkRecord record = new WorkRecord();
                    record.setVehicleCard(jsonObject.getString("VehicleCard"));
                    record.setArea(Double.parseDouble(jsonObject.getString("PlotArea")));
                    record.setDistance(Double.parseDouble(jsonObject.getString("Distance")));
                    record.setJobType(jsonObject.getInt("JobType"));
                    String date = jsonObject.getString("JobDate").replace("/Date(", "").replace("+0800)/","");
                    record.setTime(new Date(Long.parseLong(date)));
                    record.setPlotBoundary(jsonObject.getString("PlotBoundry"));
                    record.setOwnerName(jsonObject.getString("OwnerName"));
                    record.setOwnerTelNum(jsonObject.getString("OwnerTelNum"));
                    record.setWorkPlace(jsonObject.getString("WorkPlace"));
                    list.add(record);
                }
            }
        }
        catch(SoapFault e){
            e.printStackTrace();
            list = null;
        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
        } catch (IOException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    //登录日志记录，loginStatus 为 "1" 时记为登录成功，否则记为登录失败
    public boolean addLoginLog(String username, String ip,String address,String coordinates, String loginStatus){
        // Returns true only when AddLoginLogResult reads "true", ignoring letter case. An empty
        // reply, other text or a transport error gives false.
        final HttpTransportSE httpTransport = new HttpTransportSE(serviceUrl);
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject("http://tempuri.org/", "AddLoginLog");
        request.addProperty("username", username);
        request.addProperty("ip", ip);
        request.addProperty("address", address);
        // The coordinates string is sent under the name "location".
        request.addProperty("location", coordinates);
        // With loginStatus "1" the status is "登录成功[An,1]", and with "0" it is "登录失败[An,0]". A
        // null loginStatus throws a NullPointerException here.
        request.addProperty("status", String.format("%s[An,%s]",loginStatus.equals("1")?"登录成功":"登录失败", loginStatus));

        envelope.bodyOut = request;
        envelope.dotNet = true;
        httpTransport.debug = true;
        boolean result = false;
        try
        {
            httpTransport.call("http://tempuri.org/IService/" +"AddLoginLog",envelope);
            if(envelope.getResponse() != null) {
                SoapObject response = (SoapObject) envelope.bodyIn;
                // getProperty(...).toString() is parsed with Boolean.parseBoolean, so "True" and
                // "true" both count as success.
                result = Boolean.parseBoolean(response.getProperty("AddLoginLog" + "Result").toString());
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return  result;
    }

    /**
     * A request is made only when farmerID is exactly 8 characters. Any other length returns null
     * without contacting the server, and a null farmerID throws NullPointerException here.
     */
    public GpsFix getVehicleOverlay(String farmerID, int year, int month){
        GpsFix result = null;
        if(farmerID.length() == 8){
            final HttpTransportSE httpTransport = new HttpTransportSE(serviceUrl);
            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            SoapObject request = new SoapObject("http://tempuri.org/", "GetVehicleOverlay");
            request.addProperty("ownerID", farmerID);
            request.addProperty("year", year);
            request.addProperty("month", month);

            envelope.bodyOut = request;
            envelope.dotNet = true;
            httpTransport.debug = true;
            try
            {
                httpTransport.call("http://tempuri.org/IService/" +"GetVehicleOverlay",envelope);
                if(envelope.getResponse() != null) {
                    SoapObject response = (SoapObject) envelope.bodyIn;
                    // The overlay data is a single SoapObject, not a list.
                    response = (SoapObject) response.getProperty("GetVehicleOverlay" + "Result");
                    result = new GpsFix();
                    // Deadline is parsed with the yyyy-MM-dd pattern. If parsing fails, the GpsFix
                    // created above is still returned, with no deadline and neither overlay set.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    result.setDeadline(dateFormat.parse(response.getPropertyAsString("Deadline")));
                    // Month and year are handled separately. Whichever the reply reports as null
                    // becomes 0.0, so a month without work still gets a value.
                    if(response.getPropertyAsString("MonthOverlay") != null)
                        result.setMonthOverlay(Double.parseDouble(response.getPropertyAsString("MonthOverlay")));
                    else //添加没作业的月份信息
                        result.setMonthOverlay(0.00d);
                    if(response.getPropertyAsString("YearOverlay") != null)
                        result.setYearOverlay(Double.parseDouble(response.getPropertyAsString("YearOverlay")));
                    else
                        result.setYearOverlay(0.00d);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                // Errors are printed only, and result stays whatever was built before the failure
                // (null if the call itself failed).
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取车辆档案信息
     */
    public WorkReport getVehicleArchive(String vmeid){
        // Fetches one vehicle's archive as a single compressed JSON object, not an array. It
        // returns null on an empty reply, empty text or a handled error.
        final HttpTransportSE httpTransport = new HttpTransportSE(serviceUrl);
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject("http://tempuri.org/", "GetVehicleArchive_Compress");
        request.addProperty("vmeid", vmeid);

        envelope.bodyOut = request;
        envelope.dotNet = true;
        httpTransport.debug = true;
        try
        {
            httpTransport.call("http://tempuri.org/IService/" +"GetVehicleArchive_Compress",envelope);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        WorkReport record = null;
        try{
            if(envelope.getResponse() != null) {
                SoapObject response = (SoapObject) envelope.bodyIn;
                // As in the list methods, the first body property holds the compressed payload.
                String jsonString = response.getProperty(0).toString();
                jsonString = GzipUtils.decompress(jsonString);
                // An empty decompressed string means there is no archive, and the record stays
                // null.
                if(jsonString != null && jsonString.length() > 0) {
                    // A JSONObject is expected here; a JSON array or any other shape throws
                    // JSONException, and null is returned.
                    JSONObject jsonObject = new JSONObject(jsonString);
                    record = new WorkReport();
                    record.setVin(jsonObject.getString("VIN"));
                    record.setVoltage(jsonObject.getDouble("Voltage"));
                    record.setPtoNum(jsonObject.getString("PTONum"));
                    // The date fields go through DateUtils.parseDate rather than the "/Date(...)/"
                    // stripping used for the work and plot lists.
                    record.setPurchaseDate(DateUtils.parseDate(jsonObject.getString("PurchaseDate")));
                    record.setArchiveId(jsonObject.getInt("ArchiveID"));
                    record.setVmeId(jsonObject.getString("VMEID"));
                    record.setSubsoilerNum(jsonObject.getString("SubsoilerNum"));
                    record.setSubsoilerWidth(jsonObject.getDouble("SubsoilerWidth"));
                    record.setSubsoilerType(jsonObject.getString("SubsoilerType"));
                    record.setSubsoilerLines(jsonObject.getInt("SubsoilerLines"));
                    record.setTractorPicPath(jsonObject.getString("TractorPicPath"));
                    record.setSubsoilerPicPath(jsonObject.getString("SubsoilerPicPath"));
                    // "ScanedDocPicPath" is the key exactly as the JSON carries it; it is stored
                    // as the scanned document picture path.
                    record.setScannedDocPicPath(jsonObject.getString("ScanedDocPicPath"));
                    record.setInstallUnit(jsonObject.getString("InstallUnit"));
                    record.setSimNumber(jsonObject.getString("SIMNumber"));
                    record.setInstallerName(jsonObject.getString("InstallerName"));
                    record.setInstallerPhone(jsonObject.getString("InstallerPhone"));
                    record.setInstallDate(DateUtils.parseDate(jsonObject.getString("InstallDate")));
                    record.setInstallState(jsonObject.getString("InstallState"));
                    record.setAddedTime(DateUtils.parseDate(jsonObject.getString("AddedTime")));
                }
            }
        }
        catch(SoapFault e){
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return record;
    }

    /**
     * 修改车辆档案信息
     */
    public boolean modifyVehicleArchive(String vmeid, String column, String value){
        // Changes one archive field per call: column names the field and value is its new text,
        // both sent as strings.
        boolean ret = false;
        final HttpTransportSE httpTransport = new HttpTransportSE(serviceUrl);
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject("http://tempuri.org/", "ModifyVehicleArchive");
        request.addProperty("vmeid", vmeid);
        request.addProperty("field", column);
        request.addProperty("value", value);

        envelope.bodyOut = request;
        envelope.dotNet = true;
        httpTransport.debug = true;
        try
        {
            httpTransport.call("http://tempuri.org/IService/" +"ModifyVehicleArchive",envelope);
            if(envelope.getResponse() != null) {
                SoapObject response = (SoapObject) envelope.bodyIn;
                // True only if ModifyVehicleArchiveResult reads "true"; a missing reply or a
                // transport error leaves false.
                ret = Boolean.parseBoolean(response.getProperty("ModifyVehicleArchive" + "Result").toString());
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Requests an SMS code for a phone number. It returns null when no reply arrived or anything
     * failed, otherwise an ApiResult with the success flag and a message.
     */
    public ApiResult getSmsVerCode(String telnumber){
        ApiResult result = null;
        final HttpTransportSE httpTransport = new HttpTransportSE(serviceUrl);
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject("http://tempuri.org/", "GetSMSVerCode");
        request.addProperty("telenum", telnumber);

        envelope.bodyOut = request;
        envelope.dotNet = true;
        httpTransport.debug = true;
        try
        {
            httpTransport.call("http://tempuri.org/IService/" +"GetSMSVerCode",envelope);
            if(envelope.getResponse() != null) {
                SoapObject response = (SoapObject) envelope.bodyIn;
                response = (SoapObject) response.getProperty("GetSMSVerCode" + "Result");
                // Created only once a reply is present, so a non-null ApiResult always has its
                // success flag set.
                result = new ApiResult();
                result.setSuccess(Boolean.parseBoolean(response.getPropertyAsString("Success")));
                // On success the fixed text "成功" replaces the server message; on failure the
                // server's Message is passed through.
                if(result.getSuccess())
                    result.setMessage("成功");
                else
                    result.setMessage(response.getPropertyAsString("Message"));
            }
        }
        catch (IOException | XmlPullParserException e)
        {
            // Both catches give null, so any failure, including a missing property or a cast
            // error, reaches the caller as null rather than as an exception.
            result = null;
        }
        catch (Exception e){
            result = null;
        }
        return result;
    }

    /**
     * Hot-spot coordinates for an owner. It returns null if no reply arrived or the call failed,
     * and an empty list when the result has no entries.
     */
    public List<GpsFix> getHotPosition(String ownerID) {
        final HttpTransportSE httpTransport = new HttpTransportSE(serviceUrl);
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject("http://tempuri.org/", "GetHotPosition");
        request.addProperty("ownerID", ownerID);

        envelope.bodyOut = request;
        envelope.dotNet = true;
        httpTransport.debug = true;
        // Stays null through a transport or XML error; the error is only logged.
        List<GpsFix> geoPointList = null;
        try
        {
            httpTransport.call("http://tempuri.org/IService/" +"GetHotPosition",envelope);
            if(envelope.getResponse() != null) {
                SoapObject response = (SoapObject) envelope.bodyIn;
                response = (SoapObject) response.getProperty("GetHotPosition" + "Result");
                // Created before the entry count is checked, which is why an empty result gives an
                // empty list and not null.
                geoPointList = new ArrayList<>();
                if (response.getPropertyCount() > 0) {
                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        GpsFix point = new GpsFix();
                        SoapObject item = (SoapObject) response.getProperty(i);
                        // The coordinates are kept as the server sends them, without the
                        // convertToBaidu step used in getVehiclesPosition. A non-numeric value
                        // throws NumberFormatException to the caller.
                        point.setLatitude(Double.parseDouble(item.getPropertyAsString("Latitude")));
                        point.setLongitude(Double.parseDouble(item.getPropertyAsString("Longitude")));
                        geoPointList.add(point);
                    }
                }
            }
        }
        catch (IOException e)
        {
            // Only the exception message goes to LogUtils, and the method then returns null.
            LogUtils.logError("GetHotPosition",e.getMessage());
        }
        catch (XmlPullParserException e) {
            LogUtils.logError("GetHotPosition",e.getMessage());
        }
        return geoPointList;
    }

}
