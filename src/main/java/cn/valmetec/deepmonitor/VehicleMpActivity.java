/*
 * Shows an owner's vehicles on a map, along with the phone user's own position and heading, a heat
 * layer of work points and nearby work plots. A background thread posts message 0 every 50
 * seconds. The main-thread handler then starts VehicleListTask, which redraws markers and rebuilds
 * the drawer list. When a device is selected, the handler also starts VehiclePositionTask, which
 * moves the camera and fills the info window. The selection lives in selectedDeviceId,
 * selectedVehicleCard and selectedVehicle; marker or list clicks set it and a map click clears the
 * device id. onCreate must find the drawer list before initMap, and must build the map before the
 * overlay manager and the location setup.
 */
package cn.valmetec.deepmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.valmetec.deepmonitor.Controls.ScaleView;
import cn.valmetec.deepmonitor.Controls.ZoomControlView;
import cn.valmetec.deepmonitor.Helpers.DateUtils;
import cn.valmetec.deepmonitor.Helpers.HeatMapOverlay;
import cn.valmetec.deepmonitor.Helpers.MapUtils;
import cn.valmetec.deepmonitor.Helpers.NetworkUtils;
import cn.valmetec.deepmonitor.Helpers.OrientationSensor;
import cn.valmetec.deepmonitor.Helpers.MarkerOverlayManager;
import cn.valmetec.deepmonitor.Helpers.ZoneCodeTable;
import cn.valmetec.deepmonitor.Models.LocalDataSetApp;
import cn.valmetec.deepmonitor.Models.WorkRecord;
import cn.valmetec.deepmonitor.Models.GpsFix;
import cn.valmetec.deepmonitor.Models.OperationStats;
import cn.valmetec.deepmonitor.Models.VehicleInfo;
import cn.valmetec.deepmonitor.api.ServerApi;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.map.WeightedLatLng;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.Gson;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All four AsyncTask subclasses check isDestroyed() in onPostExecute before touching views. The
 * selection fields and onlineVehicleCards are otherwise read and written only from listeners and
 * onPostExecute, which all run on the main thread.
 */
public class VehicleMpActivity extends BaseActivity {

    /**
     * MapView 是地图主控件
     */
    MapView mapView = null;
    /**
     * Obtained from mapView in initMap. Every later init step and listener dereferences it, so
     * initMap has to run before any of them.
     */
    BaiduMap baiduMap =null;
    // 按钮
    private Button locateTractorButton;
    private Button locateUserButton;
    // 是否由用户请求定位
    boolean requestLocate = false;

    /**
     * Registered with locationClient in initLocation. It writes latitude, longitude and accuracy,
     * which the orientation listener reuses between fixes.
     */
    private BaiduLocationListener locationListener = new BaiduLocationListener();
    private LocationClient locationClient;
    /**
     * Last azimuth from orientationSensor, truncated to int. It is 0 until the first sensor event
     * and is sent with every location fix.
     */
    private int direction;
    /**
     * Assigned NORMAL inside the MyLocationConfiguration call in initLocation. The orientation
     * listener reuses it each time it sets the configuration again.
     */
    private MyLocationConfiguration.LocationMode locationMode;
    private OrientationSensor orientationSensor;
    /**
     * Written by BaiduLocationListener on each fix. They stay 0.0 until the first fix, yet the
     * orientation listener already pushes them to the map before then.
     */
    private double latitude;
    private double longitude;
    private float accuracy;
    /**
     * True until the first fix. That fix alone moves the camera without a tap on the locate-user
     * button.
     */
    boolean firstFix = true;

    /**
     * One ServerApi shared by the list and position tasks; HeatMapTask and ZoneQueryTask each
     * build their own instead.
     */
    private ServerApi dataRepository;
    /**
     * Wraps baiduMap. It is created in initMap and captured by each HeatMapTask when the task is
     * constructed.
     */
    private HeatMapOverlay heatMapHelper;
    //地图弹出窗模板元素
    private LayoutInflater inflater;
    /**
     * Inflated once by showVehicleInfo and reused after that. infoWindow is rebuilt around it on
     * every call and shown only by the reverse-geocode callback.
     */
    private View infoWindowView;
    private InfoWindow infoWindow;

    /**
     * Latest record returned by VehiclePositionTask. The navigation and plot-query buttons refuse
     * to run while it is null.
     */
    private OperationStats selectedVehicle;
    /**
     * Card of the selected vehicle, used as the marker label text when looking up map bounds.
     */
    private String selectedVehicleCard;
    /**
     * Device id of the selected vehicle. While it is non-empty, each poll message also reloads
     * this device's position.
     */
    private String selectedDeviceId;
    private ZoneQueryTask zoneTask;

    /**
     * Last non-null list from VehicleListTask; a null result leaves it unchanged.
     */
    List<OperationStats> onlineVehicles;
    /**
     * Holds one entry per position in the latest list result, with null where no local vehicle
     * matches. Its size decides whether the locate-vehicle button shows a toast, zooms to a single
     * marker or opens the drawer.
     */
    List<String> onlineVehicleCards = new ArrayList<>();
    /**
     * Vehicles of the current user, read once in onCreate. Card and device-id lookups, marker
     * cards and the drawer rows all come from this list.
     */
    private List<VehicleInfo> vehicles;

    /**
     * Drawer
     */
    private LinearLayout leftDrawer;
    private ListView vehicleListView;
    private VehicleListAdapter vehicleAdapter;
    private String markerTitle;

    private DrawerLayout drawerLayout;

    /**
     * 轮询线程：
     * 始终处于开启状态直到 onDestroy 调用
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Each pass posts message 0 and then sleeps 50 seconds, so the first refresh is
            // requested as soon as the thread starts. The interrupt from onDestroy ends the loop
            // either at the check below or through the InterruptedException thrown out of sleep.
            while (true){
                if(Thread.currentThread().isInterrupted())
                    return;
                try {
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                    Thread.sleep(50000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    };
    /**
     * 轮询线程实例
     */
    private Thread pollThread;
    /**
     * 轮询更新的Handler
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 0 comes from the poll thread, and also from marker clicks, drawer clicks and
            // the end of a plot query. All of them therefore share this one refresh path.
            if (msg.what == 0) {
                // loadVehicleList skips its request while networkType is -1, but the position
                // reload below has no such check.
                loadVehicleList();
                if (!TextUtils.isEmpty(selectedDeviceId))
                    loadVehiclePosition(selectedDeviceId);
            }
        }
    };

    /**
     * Looks up the local vehicle whose device id equals deviceId and returns its vehicle
     * card. Returns null for a missing or empty list or no match. Each entry is logged as JSON
     * along the way.
     */
    private String findVehicleCard(String deviceId) {
        // A null or empty list returns null before any comparison.
        if (vehicles == null || vehicles.size() == 0)
            return null;
        VehicleInfo target = null;
        for (VehicleInfo v : vehicles) {
            // A new Gson is built for each entry that is logged.
            Log.d("VehicleMapActivityTag", "VehicleModel: " + new Gson().toJson(v));
            // Compares the local VME id with the server's device id, and the first match wins.
            // getVmeId must return non-null for every entry checked before the match.
            if (v.getVmeId().equals(deviceId)) {
                target = v;
                break;
            }
        }
        if (target == null)
            return null;
        return target.getVehicleCard();
    }

    /**
     * The reverse lookup: matches on vehicle card and returns the device id. It also returns
     * null for a missing or empty list or no match.
     */
    private String findDeviceId(String vehicleCard) {
        if (vehicles == null || vehicles.size() == 0)
            return null;
        VehicleInfo target = null;
        for (VehicleInfo v : vehicles) {
            // The card comparison is exact, and the first vehicle with that card wins.
            // getVehicleCard must be non-null for the entries checked.
            if (v.getVehicleCard().equals(vehicleCard)) {
                target = v;
                break;
            }
        }
        if (target == null)
            return null;
        return target.getVmeId();
    }

    /**
     * Needs baiduMap from initMap. It turns on the my-location layer and starts a LocationClient
     * that asks for GPS and bd09ll coordinates every 1000 ms. It also wires the two locate buttons
     * and a map click that closes the info window.
     */
    private void initLocation() {
        locateUserButton = (Button)findViewById(R.id.locate_user);
        locateTractorButton = (Button)findViewById(R.id.locate_tractor);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 设置定位图层
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                locationMode = MyLocationConfiguration.LocationMode.NORMAL,
                true,
                null));
        baiduMap.setMyLocationEnabled(true);

        // Created once here. onStart restarts it only when it is not already running, and onStop
        // stops it.
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll is the map library's own latitude/longitude type, so fixes go to the map layer
        // without conversion.
        option.setCoorType("bd09ll");
        // One fix per 1000 ms. Every fix updates the location layer, but only the first fix or a
        // requested one moves the camera.
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        locationClient.start();
        //设置聚焦到用户当前位置按钮
        locateUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locateTractorButton.setSelected(false);
                locateUserButton.setSelected(true);
                // The next fix consumes this flag and centers on the user at zoom 18.
                requestLocate = true;
                locationClient.requestLocation();
            }
        });
        //设置聚焦到农机位置按钮
        locateTractorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two buttons act as a pair: selecting one clears the other.
                locateTractorButton.setSelected(true);
                locateUserButton.setSelected(false);
                // The size counts null entries too, so positions with no matching local vehicle
                // still count here.
                if (onlineVehicleCards.size() <= 0) {
                    // With no network the button does nothing; this matches the list task, which
                    // also skips its toast offline.
                    if(networkType == -1)
                        return;
                    Toast.makeText(getApplicationContext(), "暂时未请求到在线车辆信息,请稍后重试！", Toast.LENGTH_SHORT).show();
                } else if (onlineVehicleCards.size() == 1) {
                    MapStatusUpdate mapStatusUpdate = null;
                    // With exactly one entry, its card is looked up as a marker label. If no
                    // bounds come back, the map stays where it is.
                    LatLngBounds locationBounds = overlayManager.getBoundsByText(onlineVehicleCards.get(0));
                    if (locationBounds != null) {
                        mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(locationBounds);
                        baiduMap.animateMapStatus(mapStatusUpdate);
                    }
                } else if (onlineVehicleCards.size() > 1) {
                    //打开车辆列表侧边栏
                    drawerLayout.openDrawer(leftDrawer);
                }
            }
        });
        //点击地图取消弹出窗口
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                //隐藏弹出窗口
                baiduMap.hideInfoWindow();
                // The selected device id is cleared with the window, so the next refresh
                // does not open it again.
                markerTitle = null;
                selectedDeviceId = null;
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
    }

    /**
     * Sets the click listener of vehicleListView, so onCreate finds the list view before calling
     * this. It limits zoom to levels 3 through 20 and ties marker clicks to the selection and a
     * refresh. It also keeps the custom zoom control and scale bar in step with the camera.
     */
    private void initMap() {
        mapView = (MapView)findViewById(R.id.bMapView);
        //定义地图对象
        baiduMap = mapView.getMap();
        //设置地图类型
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //缩放控件
        zoomControl = (ZoomControlView)findViewById(R.id.ZoomControlView);
        // The custom zoom control and scale view are attached to this map view, and the map's own
        // scale control is turned off.
        zoomControl.setMapView(mapView);
        mapView.showZoomControls(true);
        mapView.removeViewAt(1);
        mapView.showScaleControl(false);
        scaleView = (ScaleView)findViewById(R.id.scaleView);
        scaleView.setMapView(mapView);
        //设置缩放级别范围
        baiduMap.setMaxAndMinZoomLevel(20.0f, 3f);
        // 车辆标注点击监听器
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The marker title is read as a device id. The loop does not break, so
                // selectedVehicleCard takes the last local vehicle with that id; if none matches,
                // the previous card stays.
                selectedDeviceId  = marker.getTitle();
                for (VehicleInfo v : vehicles) {
                    if (v.getVmeId().equals(selectedDeviceId))
                        selectedVehicleCard = v.getVehicleCard();
                }
                // Posting message 0 refreshes at once, which loads this device's position and then
                // opens its window.
                handler.sendEmptyMessage(0);
                return false;
            }
        });
        // 地图状态变化监听器
        BaiduMap.OnMapStatusChangeListener statusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
            }
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Only the end of a camera change updates the controls; the other status callbacks
                // are left empty.
                updateZoomLevel(mapStatus.zoom);
            }
        };
        baiduMap.setOnMapStatusChangeListener(statusChangeListener);
        // 地图加载完成回调
        BaiduMap.OnMapLoadedCallback mapLoadedCallback = new BaiduMap.OnMapLoadedCallback() {
            // Once the map has loaded, the controls receive the starting zoom and the compass is
            // turned on.
            public void onMapLoaded() {
                MapStatus MapSta;
                MapSta = baiduMap.getMapStatus();
                updateZoomLevel(MapSta.zoom);
                UiSettings UIS = baiduMap.getUiSettings();
                UIS.setCompassEnabled(true);
            }
        };
        baiduMap.setOnMapLoadedCallback(mapLoadedCallback);
        // 初始化热力图助手
        heatMapHelper = new HeatMapOverlay(baiduMap);
        //设置ListView的点击事件
        vehicleListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come from VehicleListAdapter, which puts online rows first, so the position
                // refers to that sorted list, not to vehicles.
                Map map = (Map) vehicleAdapter.getItem(position);
                // The adapter's "vehicleCard" entry holds VehicleInfo.getVehicleCard(), as filled in
                // VehicleListTask.
                selectedVehicleCard = map.get("vehicleCard").toString();
                // A card with no local match gives a null id, and the refresh then reloads only
                // the list.
                selectedDeviceId = findDeviceId(selectedVehicleCard);
                handler.sendEmptyMessage(0);
                drawerLayout.closeDrawer(leftDrawer);
            }
        });
    }

    // One GeoCoder serves every lookup; onDestroy destroys it.
    private GeoCoder mSearch;
    /**
     * Creates the shared GeoCoder on first use and replaces its listener on every call, so only
     * the newest listener receives results. Whatever the outcome, the callback shows the current
     * infoWindow; a null or failed result leaves the address blank.
     */
    private void  reverseGeocode(double lat, double lon){
        //创建GeoCoder实例对象
        if (mSearch == null)
            mSearch = GeoCoder.newInstance();
        OnGetGeoCoderResultListener geocoderResultListener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if(result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
                    addressText.setText("");
                else {
                    addressText.setText(result.getAddress());
                }
                // The window appears only here, after the lookup answers, even when the address is
                // blank.
                baiduMap.showInfoWindow(infoWindow);
            }
        };
        //设置地址或经纬度反编码的监听
        mSearch.setOnGetGeoCodeResultListener(geocoderResultListener);
        // 创建反地理编码选项
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(new LatLng(lat, lon));
        //发起反地址编码请求
        mSearch.reverseGeoCode(reverseGeoCodeOption);
    }

    /**
     * Each azimuth event rebuilds the location data from the stored fix and the new heading.
     * Before the first fix, the stored latitude and longitude are still 0.0.
     */
    private void initOrientation() {
        orientationSensor = new OrientationSensor(getApplicationContext());
        orientationSensor.setOrientationListener(new OrientationSensor.OrientationListener() {
            @Override
            public void onAzimuthChanged(float i) {
                // The cast truncates, so 359.7 becomes 359.
                VehicleMpActivity.this.direction = (int)i;
                MyLocationData data = new MyLocationData.Builder()
                        .accuracy(VehicleMpActivity.this.accuracy)
                        .direction(VehicleMpActivity.this.direction)
                        .latitude(VehicleMpActivity.this.latitude)
                        .longitude(VehicleMpActivity.this.longitude)
                        .build();
                baiduMap.setMyLocationData(data);
                // The configuration is set again with the saved mode on every sensor event.
                baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                        locationMode,
                        true,
                        null));
            }
        });
    }

    private Button mapTypeButton;
    private ImageView satelliteIcon;
    private ImageView streetIcon;
    private ImageView hotIcon;
    private View mapTypePopupView;
    /**
     * Inflates the popup view once and reuses it; each press of the map-type button wraps it in a
     * new PopupWindow. The satellite and street icons exclude each other, while the heat icon
     * toggles on its own.
     */
    private void initMapTypeMenu() {
        mapTypeButton = (Button)findViewById(R.id.maptypeset);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mapTypePopupView = inflater.inflate(R.layout.popup_maptype2,null);
        satelliteIcon = (ImageView) mapTypePopupView.findViewById(R.id.maptype_sate);
        streetIcon = (ImageView)mapTypePopupView.findViewById(R.id.maptype_street);
        hotIcon = (ImageView)mapTypePopupView.findViewById(R.id.maptype_hot);
        satelliteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                satelliteIcon.setSelected(true);
                streetIcon.setSelected(false);
            }
        });
        streetIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                streetIcon.setSelected(true);
                satelliteIcon.setSelected(false);
            }
        });
        hotIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected heat icon means the layer is on, so this click clears it and
                // unselects the icon.
                if (hotIcon.isSelected()) {
                    heatMapHelper.clearHeatMap();
                    hotIcon.setSelected(false);
                } else {
                    // 检查当前缓存的时间
                    Date now = Calendar.getInstance().getTime();
                    // Data is fetched again when no overlay is cached or when the last load was
                    // on another date. Otherwise the cached weighted points are reused. The icon
                    // is marked selected at once, before the task finishes.
                    if (HeatMapOverlay.points == null ||
                            !DateUtils.formatDate(now).equals(DateUtils.formatDate(HeatMapOverlay.lastUpdated))) {
                        // 需要重新加载数据
                        new HeatMapTask().execute();
                    } else {
                        heatMapHelper.showHeatMap(HeatMapOverlay.weightedPoints);
                    }
                    hotIcon.setSelected(true);
                }
            }
        });

        mapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new window on every press. Being focusable and outside-touchable with a
                // background drawable lets a tap outside the popup dismiss it.
                PopupWindow mapTypePopup = new PopupWindow(mapTypePopupView,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mapTypePopup.setFocusable(true);
                mapTypePopup.setOutsideTouchable(true);
                mapTypePopup.setAnimationStyle(R.style.anim_popup_dropdown);
                mapTypePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mapTypePopup.update();
                //下面六行判读哪个图层选中切换图标。
                if (baiduMap.getMapType() == BaiduMap.MAP_TYPE_NORMAL) {
                    streetIcon.setSelected(true);
                    satelliteIcon.setSelected(false);
                } else {
                    satelliteIcon.setSelected(true);
                    streetIcon.setSelected(false);
                }
                // Get the location of the button
                int[] location = new int[2];
                mapTypeButton.getLocationOnScreen(location);

                Rect buttonRect = new Rect(location[0], location[1], location[0] + mapTypeButton.getWidth(),
                        location[1] + mapTypeButton.getHeight());
                // Calculate the x, y offset from the button
                mapTypePopupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Lines up the popup's right edge with the button's right edge and its top with
                // the button's bottom, in screen coordinates. For example, a button from x 900 to
                // 1000 with its bottom at 300 and a popup 250 pixels wide gives x 750, y 300.
                int popupWidth = mapTypePopupView.getMeasuredWidth();
                int xOffset = buttonRect.right - popupWidth;
                int yOffset = buttonRect.bottom;
                // Show the PopupWindow next to the button
                mapTypePopup.showAtLocation(mapTypeButton, Gravity.NO_GRAVITY, xOffset, yOffset);
            }
        });
    }

    /**
     *  用户定位监听
     */
    public class BaiduLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null fixes are ignored. Each other fix updates the stored latitude, longitude and
            // accuracy as well as the location layer.
            if(location != null && mapView != null) {
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .direction(direction)
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude())
                        .build();
                accuracy = location.getRadius();
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                baiduMap.setMyLocationData(locData);
                // Only the first fix, or one that follows the locate-user button, moves the
                // camera; both flags are cleared together.
                if (firstFix || requestLocate) {
                    firstFix = false;
                    requestLocate = false;
                    LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                    // Centers on the fix at zoom 18, within the 3 to 20 range set in initMap.
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 18.0f);
                    baiduMap.animateMapStatus(u);
                }
            }
        }
    }

    /**
     * 车辆标注点信息弹窗的控件
     */
    private TextView  timeText;
    private TextView vehicleIdText;
    private TextView  toolNumberText;
    private TextView  workDepthText;
    private TextView  toolStateText;
    private TextView  sensorStateText;
    private TextView  addressText;
    private TextView vehicleCardText;
    private TextView  jobStateText;
    private TextView  onlineText;
    private TextView speedText;

    /**
     * Fills the info window from selectedVehicle and starts a reverse geocode of its position; the
     * geocode callback shows the window. It returns early when markerTitle is null, and also after
     * the first inflation when no vehicle is selected. A null llInfoLocation falls back to the
     * vehicle's own coordinates.
     */
    protected void showVehicleInfo(LatLng llInfoLocation, String markerTitle) {
        if (markerTitle == null)
            return;
        // The view and its text fields are looked up only once; later calls just rewrite their
        // text.
        if (infoWindowView == null) {
            //创建InfoWindow展示的view
            infoWindowView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.realtimeinfo, null);
            timeText = (TextView)infoWindowView.findViewById(R.id.tv_time1);
            vehicleIdText = (TextView)infoWindowView.findViewById(R.id.tv_vehicleID1);
            toolNumberText = (TextView)infoWindowView.findViewById(R.id.tv_toolnumber1);
            workDepthText = (TextView)infoWindowView.findViewById(R.id.tv_workdeep1);
            toolStateText = (TextView)infoWindowView.findViewById(R.id.tv_toolstate1);
            sensorStateText = (TextView)infoWindowView.findViewById(R.id.tv_sensorstate1);
            onlineText = (TextView)infoWindowView.findViewById(R.id.tv_online);
            speedText = (TextView)infoWindowView.findViewById(R.id.tv_speed);
            addressText = (TextView)infoWindowView.findViewById(R.id.tv_address);
            vehicleCardText = (TextView)infoWindowView.findViewById(R.id.tv_vehicleCard);
            TextView typeText = (TextView)infoWindowView.findViewById(R.id.tv_jobType);
            jobStateText = (TextView)infoWindowView.findViewById(R.id.tv_workState);
        }
        if (selectedVehicle == null)
            return;
        // 获取标注覆盖物信息, 设置窗口的显示信息
        SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = String.format("作业时间：%s ", simpleDateFormat.format(selectedVehicle.getGpsTime()));
        String vehicleID = String.format("主机编号：%s ", selectedVehicle.getDeviceId().toString());
        // The card comes from the local list and reads null when no local vehicle has this device
        // id.
        String vehicle = String.format("农机编号：%s", findVehicleCard(selectedVehicle.getDeviceId()));
        String toolNumber;
        // Only model 1S-000 with both the tool-state and work-state flags equal to 1 is shown in
        // red with the abnormal label. Every other case shows the part before the first '-' and
        // then the full model, e.g. 1S[1S-000], in the colour copied from vehicleIdText.
        if (selectedVehicle.getToolModel().equals("1S-000")) {
            if (selectedVehicle.getToolState().intValue() == 1 && selectedVehicle.getWorkState().intValue() == 1) {
                toolNumber = String.format("机具型号：%s[%s]", "异常", selectedVehicle.getToolModel());
                toolNumberText.setTextColor(Color.RED);
            } else {
                toolNumber = String.format("机具型号：%s[%s]", selectedVehicle.getToolModel().split("-")[0], selectedVehicle.getToolModel());
                toolNumberText.setTextColor(vehicleIdText.getTextColors());
            }
        } else {
            toolNumber = String.format("机具型号：%s[%s]", selectedVehicle.getToolModel().split("-")[0], selectedVehicle.getToolModel());
            toolNumberText.setTextColor(vehicleIdText.getTextColors());
        }
        // Work depth is stored in tenths of the displayed unit, so a raw 253 shows as 25.3.
        String workDepth = String.format("作业深度：%.1f厘米 ", selectedVehicle.getWorkDepth().doubleValue() / 10);
        // 速度
        String speed = String.format("速        度：%.1f 公里/小时", selectedVehicle.getSpeed());
        String online;
        if (selectedVehicle.isOnline())
            online = String.format("网络状态：%s", "在线 ");
        else
            online = String.format("在线状态：%s", "离线 ");
        String toolState;
        // Each state check below compares with 1 and treats every other value as the second label:
        // raised, idle or not connected.
        if (selectedVehicle.getToolState() == 1)
            toolState = String.format("机具状态：%s", "机具落下 ");
        else
            toolState = String.format("机具状态：%s", "机具升起 ");
        String jobState;
        if (selectedVehicle.getWorkState() == 1)
            jobState = String.format("工作状态：%s", "工作");
        else
            jobState = String.format("工作状态：%s", "空闲");
        String sensorState;
        if (selectedVehicle.getSensorState()== 1)
            sensorState = String.format("传  感  器：%s", "正常连接 ");
        else
            sensorState = String.format("传  感  器：%s", "未连接 ");
        //设置标注窗口显示内容
        vehicleCardText.setText(vehicle);
        timeText.setText(time);
        vehicleIdText.setText(vehicleID);
        toolNumberText.setText(toolNumber);
        workDepthText.setText(workDepth);
        toolStateText.setText(toolState);
        sensorStateText.setText(sensorState);
        onlineText.setText(online);
        speedText.setText(speed);
        jobStateText.setText(jobState);
        LatLng infoWindowLocation = llInfoLocation;
        if (infoWindowLocation == null) {
            infoWindowLocation = new LatLng(selectedVehicle.getLatitude(), selectedVehicle.getLongitude());
        }
        //创建覆盖物上方的窗口
        infoWindow = new InfoWindow(infoWindowView, infoWindowLocation, -60);
        double gpslat = selectedVehicle.getLatitude();
        double gpslng = selectedVehicle.getLongitude();
        // Geocodes the vehicle's own coordinates even when a different window location was passed
        // in.
        reverseGeocode(gpslat,gpslng);
    }

    /**
     * 后台任务： 加载车辆位置列表
     */
    private class VehicleListTask extends AsyncTask<Void,String,List<OperationStats>>{

        private String ownerId;

        public VehicleListTask(String ownerId) {
            this.ownerId = ownerId;
        }

        @Override
        protected List<OperationStats> doInBackground(Void... voids) {
            // Runs off the main thread; a null list from the server is handled in onPostExecute.
            return dataRepository.getVehiclesPosition(ownerId);
        }

        @Override
        protected void onPostExecute(List<OperationStats> vehicleLocations) {
            super.onPostExecute(vehicleLocations);
            // A task that ends after the screen is closed leaves its result unused.
            if (isDestroyed())
                return;
            // A null result clears onlineVehicleCards, so the locate-vehicle button then acts as if
            // none are online. The toast is skipped when there is no network.
            if(vehicleLocations == null) {
                onlineVehicleCards.clear();
                if(networkType == -1)
                    return;
                Toast.makeText(getApplicationContext(), "当前没有车辆在线,请稍后再进行请求！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Replaces the stored list and rebuilds the card list from scratch for each result.
            onlineVehicles = vehicleLocations;
            onlineVehicleCards.clear();
            for (OperationStats v : vehicleLocations) {
                Log.d("VehicleMapActivityTag", "GetVechilesLocsTask: 全部的车辆位置已查出：" + new Gson().toJson(v));
                // onlineVehicleCards gets one entry per returned location. A device with no local
                // VehicleInfo adds null and gets no marker.
                String vehicleCard = findVehicleCard(v.getDeviceId());
                onlineVehicleCards.add(vehicleCard);
                LatLng llInfoLocation = new LatLng(v.getLatitude(), v.getLongitude());
                // Markers are drawn for online and offline positions alike; isOnline and the
                // direction are handed to the overlay manager with the card.
                if (vehicleCard != null)
                    overlayManager.showMarker(llInfoLocation, v.getDeviceId(),
                    vehicleCard, v.isOnline(), v.getDirection());
            }

            /**
             * 车辆位置信息的侧边栏
             */
            List<Map<String,String>> vehicleRows = new ArrayList<>();
            // Without a local vehicle list the markers are still drawn, but the drawer, counts and
            // summary stay as they were.
            if(vehicles == null)
                return;
            //判断车辆列表与在线车辆列表，以更新车辆的在线状态
            for(int i = 0 ; i < vehicles.size() ; i++){
                Map<String, String> map = new HashMap<String, String>();
                map.put("vehicleCard", vehicles.get(i).getVehicleCard());
                map.put("vehicleNum",vehicles.get(i).getVehicleNum());
                boolean rightMatch = false;
                // A vehicle's state comes from the first position whose device id equals its VME
                // id; vehicles missing from the result count as offline. For example, five local
                // vehicles with three positions, two of them online, give five rows with two
                // online.
                for (OperationStats v : vehicleLocations){
                    if (v.getDeviceId().equals(vehicles.get(i).getVmeId())) {
                        //把车辆在线状态加进映射
                        rightMatch = true;
                        String onlineState = v.isOnline() ? "在线" : "离线";
                        map.put("stateLine", onlineState);
                        break;
                    }
                }
                if (!rightMatch) {
                    String onlineState = "离线";
                    map.put("stateLine", onlineState);
                }
                vehicleRows.add(map);
            }
            //统计车辆总数和在线数
            int vehicleCount = vehicleRows.size();
            //计数在线车辆
            int online = 0;
            for(Map s : vehicleRows){
                String state = (String) s.get("stateLine");
                if(state.equals("在线"))
                    online++;
            }
            // With that example the summary reports five vehicles in total and two online.
            summaryText.setText("车辆总数"+vehicleCount+"台，当前在线"+online+"台");

            //将数据加载到listview
            vehicleAdapter = new VehicleListAdapter(vehicleRows);
            // A new adapter on every refresh replaces the drawer rows, which also rewrites the
            // header counts.
            vehicleListView.setAdapter(vehicleAdapter);
        }
    }


    /**
     * 热力图数据加载任务
     */
    private class HeatMapTask extends AsyncTask<Void, Integer, List<GpsFix>> {

        private HeatMapOverlay heatMap;
        private String ownerId;

        public HeatMapTask() {
            // ownerId is read on the UI thread when the task is built, not later in the
            // background.
            ownerId = LocalDataSetApp.getCurrentUser().getOwnerId();
            // heatMapHelper is captured now; it is created in initMap, so any task built after
            // onCreate gets a non-null helper.
            heatMap = heatMapHelper;
        }

        @Override
        protected List<GpsFix> doInBackground(Void... voids) {
            // Uses its own ServerApi rather than dataRepository.
            return new ServerApi().getHotPosition(ownerId);
        }

        @Override
        protected void onPostExecute(List<GpsFix> workPoints) {
            if (isDestroyed())
                return;
            // The points are converted and drawn, then cached in HeatMapOverlay's static fields
            // along with the current time, which the heat icon compares by date.
            List<WeightedLatLng> lstWeight= HeatMapOverlay.toWeightedPoints(workPoints);
            heatMap.showHeatMap(lstWeight);
            HeatMapOverlay.lastUpdated = Calendar.getInstance().getTime();
            HeatMapOverlay.weightedPoints = lstWeight;
        }
    }

    /**
     * 车辆详细位置
     */
    private class VehiclePositionTask extends AsyncTask<Void,String,OperationStats> {

        private String deviceId;

        public VehiclePositionTask(String ownerId, String deviceId) {
            this.deviceId = deviceId;
        }

        @Override
        protected OperationStats doInBackground(Void... voids) {
            // The record whose device id is deviceId, from the owner's vehicle positions.
            List<OperationStats> positions = dataRepository.getVehiclesPosition(LocalDataSetApp.getCurrentUser().getOwnerId());
            // A null list and a missing device id both give null, which onPostExecute treats as no
            // vehicle online.
            if (positions != null)
                for (OperationStats p : positions)
                    if (deviceId.equals(p.getDeviceId()))
                        return p;
            return null;
        }

        @Override
        protected void onPostExecute(OperationStats position) {
            super.onPostExecute(position);
            if (isDestroyed())
                return;
            // Like the list task, a null position also empties onlineVehicleCards.
            if(position == null) {
                onlineVehicleCards.clear();
                if(networkType == -1)
                    return;
                Toast.makeText(getApplicationContext(), "当前没有车辆在线,请稍后再进行请求！", Toast.LENGTH_SHORT).show();
                return;
            }
            // The record is kept even when no marker bounds are found, so navigation and plot
            // queries can still use it.
            selectedVehicle = position;
            MapStatusUpdate mapStatusUpdate = null;
            // Bounds are looked up by the selected card, the text the markers carry. An empty card
            // skips both the camera move and the window.
            if (overlayManager != null && !TextUtils.isEmpty(selectedVehicleCard)) {
                LatLngBounds locationBounds = overlayManager.getBoundsByText(selectedVehicleCard);
                if (locationBounds != null) {
                    mapStatusUpdate =
                            MapStatusUpdateFactory.newLatLngBounds(locationBounds);
                    baiduMap.animateMapStatus(mapStatusUpdate);
                    // selectedDeviceId is passed as markerTitle, so a selection cleared by a map
                    // click while the task ran shows nothing.
                    showVehicleInfo(null, selectedDeviceId);
                }
                else
                    Toast.makeText(getApplication(), "该农机没有位置记录！", Toast.LENGTH_SHORT).show();
            }
            Log.d("VehicleMapActivityTag", "GetVechilesPosDetailTask根据车辆查询了该位置的信息: " + new Gson().toJson(selectedVehicle));
        }
    }

    /**
     * The handler calls this only with a non-empty device id. Each call starts a new task, even if
     * an earlier one is still running.
     */
    private void loadVehiclePosition(String deviceId) {
        VehiclePositionTask task = new VehiclePositionTask(LocalDataSetApp.getCurrentUser().getOwnerId(), deviceId);
        task.execute((Void)null);
    }

    /**
     * 调起导航软件
     * @param navType 1 高德，2 百度，3 腾讯
     */
    private NavChooserDialog navChooser;
    /**
     * Builds a view intent for one of three route URIs chosen by navType; any other value returns
     * without launching. Cases 1 and 3 pass the converted gcj pair as latitude then longitude,
     * while case 2 passes the stored coordinates unchanged. It reads selectedVehicle, which
     * onNavigateClick has already checked.
     */
    private void openNavigationApp(int navType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String URI = "";
        double[] gcj = MapUtils.bd09ToGcj02(selectedVehicle.getLatitude(), selectedVehicle.getLongitude());
        switch (navType) {
            case 1:
                URI = "amapuri://route?sourceApplication=2131558445&dname=车辆位置&dlat=" +
                        gcj[0] + "&dlon=" + gcj[1] + "&t=0";
                break;
            case 2:
                URI = "baidumap://map/direction?origin=我的位置&destination=latlng:"+
                        selectedVehicle.getLatitude() + "," + selectedVehicle.getLongitude() +
                        "|name:车辆位置&mode=driving";
                break;
            case 3:
                URI = "qqmap://map/routeplan?type=drive&from=我的位置&to=车辆位置&tocoord=" +
                        gcj[0] + "," +  gcj[1];
                break;
            default:
                return;
        }
        intent.setData(Uri.parse(URI));
        // startActivity throws ActivityNotFoundException when no installed app handles the URI.
        startActivity(intent);
    }
    /**
     * Requires a selected vehicle inside a fixed box: longitude strictly between 73.55 and 135.08
     * and latitude strictly between 3.83 and 53.55. A vehicle at exactly longitude 73.55 is
     * rejected.
     */
    private void onNavigateClick(View view) {
        Log.d("农机动态", "开启导航选择");
        Context cxt =  getApplicationContext();

        if (selectedVehicle == null) {
            Toast.makeText(cxt, "请选择车辆！",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedVehicle.getLongitude() <= 73.55 || selectedVehicle.getLongitude() >= 135.08 ||
                selectedVehicle.getLatitude() <= 3.83 || selectedVehicle.getLatitude()>= 53.55) {
            Toast.makeText(cxt, "车辆位置不在中国境内，请检查车辆信息。",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d("农机动态", "开启导航选择");
        // Three package checks. Their results decide which choices the dialog offers, and the
        // chosen type comes back through the listener.
        boolean tencentApp = MapUtils.isAppInstalled(this, "com.tencent.map");
        boolean baiduApp = MapUtils.isAppInstalled(this, "com.baidu.BaiduMap");
        boolean amapApp = MapUtils.isAppInstalled(this, "com.autonavi.minimap");
        // The chooser is only built when at least one of the three apps is installed, so
        // openNavigationApp launches an app that was reported present. Flags are passed in the
        // order tencent, baidu, amapApp.
        if (amapApp || baiduApp || tencentApp) {
            navChooser = new NavChooserDialog(this, tencentApp, baiduApp, amapApp);
            // The lambda passes the chooser's type number straight to openNavigationApp.
            navChooser.setOnNavigationSelectedListener(type -> openNavigationApp(type));
            navChooser.showChooser();
        } else {
            Toast.makeText(cxt, "请安装高德/百度/腾讯地图软件！",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /***
     * 地块查询和渲染
     */
    private MarkerOverlayManager overlayManager;
    /**
     * Runs the same selection and coordinate checks as navigation. It then clears the overlays,
     * makes a new MarkerOverlayManager and starts a 500-metre plot query around the vehicle, for
     * the area type that matches its tool.
     */
    private void onZoneQueryClick(View view) {
        if (selectedVehicle == null) {
            Toast.makeText(getApplicationContext(), "请选择车辆！",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedVehicle.getLongitude() <= 73.55 || selectedVehicle.getLongitude() >= 135.08 ||
                selectedVehicle.getLatitude() <= 3.83 || selectedVehicle.getLatitude()>= 53.55) {
            Toast.makeText(getApplicationContext(), "车辆位置不在中国境内，请检查车辆信息。",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Clears the overlays before the new query so its results are drawn on a fresh map.
        // clearAll keeps the cleared entries (marker and label null), so a fresh manager takes
        // the markers the next refresh draws.
        if (overlayManager != null)
            overlayManager.clearAll();
        // Later marker draws and bounds lookups go through this new manager, so a locate-vehicle
        // press finds no bounds until the next refresh redraws the markers.
        overlayManager = new MarkerOverlayManager(baiduMap);
        // areaType stays 0 when no table entry's tool type equals the model prefix. For example,
        // model 1S-000 matches an entry whose tool type is 1S.
        int areaType = 0;
        for (int i = 0; i < ZoneCodeTable.entries.size(); i ++) {
            if (selectedVehicle.getToolModel().split("-")[0].equals(ZoneCodeTable.entries.get(i).getToolType())) {
                areaType = ZoneCodeTable.entries.get(i).getAreaType();
                break;
            }
        }
        // Each click starts a new task; zoneTask holds only the latest one.
        zoneTask = new ZoneQueryTask(selectedVehicle.getLatitude(),
                selectedVehicle.getLongitude(),
                500.0d,
                LocalDataSetApp.getCurrentUser().getOwnerId(),
                areaType);
        zoneTask.execute((Void)null);
    }
    /**
     * Parses a WKT polygon, takes its outer ring and converts each point from GPS coordinates to
     * map coordinates; holes are ignored. WKT puts longitude in x and latitude in y, hence
     * LatLng(c.y, c.x). Bad text raises ParseException and any non-polygon geometry raises
     * ClassCastException at the cast; the caller catches both.
     */
    public List<LatLng> parseBoundary (String boundaryStr) throws ParseException {
        List<LatLng> points = new ArrayList<>();
        WKTReader reader = new WKTReader( );
        Polygon polygon = (Polygon) reader.read(boundaryStr);
        Coordinate[] latlngs = polygon.getExteriorRing().getCoordinates();
        for (Coordinate c : latlngs) {
            LatLng latlon = new LatLng(c.y,c.x);
            // A new converter is built for each point, which is then converted on its own.
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(latlon);
            LatLng desLatLng = converter.convert();
            points.add(desLatLng);
        }
        return points;
    }
    //使用asyncTask查询地块,得到查询地块列表
    public class ZoneQueryTask extends AsyncTask<Void, Void, List<WorkRecord>> {
        /**
         * Set to 3 in the constructor and sent as the level argument of the query.
         */
        private int level;
        private final double centerLat;
        private final double centerLng;
        private final double radius;
        private String ownerId;
        private int areaType;

        ZoneQueryTask(double lat, double lng, double range, String ownerId, int areaType) {
            level = 3;
            centerLat = lat;
            centerLng = lng;
            radius = range;
            this.ownerId = ownerId;
            this.areaType = areaType;
        }

        @Override
        protected List<WorkRecord> doInBackground(Void... params) {
            // In this call longitude comes before latitude; the radius is the 500.0 passed from
            // onZoneQueryClick.
            return new ServerApi().getHisPlotListEx(centerLng, centerLat,radius, level, ownerId, areaType);
        }

        @Override
        protected void onPostExecute(final List<WorkRecord> workAreas) {
            if (isDestroyed())
                return;
            // This message is only logged, because the toast text is replaced right after.
            String info = workAreas == null ? "未查询到作业地块" :
                    "查询到作业地块 - " + workAreas.size();
            Log.d("农机动态", info);
            // By default the toast says no plot of this type was found within 500 metres. It is
            // swapped for the found message only if at least one polygon is drawn.
            info = String.format("500米范围未查询到%s地块！", WorkRecord.getJobTypeName(areaType));
            if (workAreas != null) {
                Boolean flag = false;
                Calendar localC = Calendar.getInstance();
                int year = localC.get(Calendar.YEAR);
                for (int i = 0; i < workAreas.size(); i++) {
                    WorkRecord workArea = workAreas.get(i);
                    String boundaryStr  = workArea.getPlotBoundary();
                    List<LatLng> points = null;
                    // A plot whose boundary fails to parse keeps null points and draws no polygon;
                    // the other plots still draw.
                    try {
                        points = parseBoundary(boundaryStr);
                        workAreas.get(i).setPoints(points);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 按作业年份区分地块颜色
                    int currentColor = 0x8D00FF00;
                    // Date.getYear returns years since 1900, so adding 1900 and subtracting the
                    // current year gives the record's offset in years: 0 for this year, -1 for
                    // last year, -2 for the year before.
                    int currentIndex = workArea.getTime().getYear() - year + 1900;
                    // Offsets -1 and -2 pick their own colours; this year and every other offset
                    // keep the default colour set above.
                    switch (currentIndex) {
                        case -2:
                            currentColor = 0xAD6EA26E;
                            break;
                        case -1:
                            currentColor = 0x8D0C5A0C;
                            break;
                    }
                    // Only boundaries with at least one point are drawn, and only those set flag.
                    if (points != null && points.size() > 0) {
                        //构建用户绘制多边形的Option对象
                        OverlayOptions polygonOption = new PolygonOptions()
                                .points(points)
                                .stroke(new Stroke(1, currentColor))
                                .fillColor(currentColor);
                        //在地图上添加多边形Option，用于显示
                        baiduMap.addOverlay(polygonOption);
                        flag = true;
                    }
                }

                if (flag)
                    info = String.format("500米范围查询到%s地块！",  WorkRecord.getJobTypeName(areaType));
            }

            // Posts a refresh so the markers are drawn again into the new overlay manager made by
            // the click.
            handler.sendEmptyMessage(0);
            Toast.makeText(getApplicationContext(), info,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onCancelled() { }
    }

    // 加载车辆列表
    private void loadVehicleList() {
        // networkType is -1 when ConnectivityReceiver or the startup check found no usable
        // network; the poll then skips the request.
        if(networkType == -1) {
            return;
        }
        VehicleListTask task = new VehicleListTask(LocalDataSetApp.getCurrentUser().getOwnerId());
        task.execute((Void)null);
    }

    // 同步缩放控件与比例尺
    private void updateZoomLevel(float zoom) {
        // The float zoom is rounded to the nearest level, so 15.5 becomes 16.
        zoomControl.updateZoomState(Math.round(zoom));
        scaleView.updateScale(Math.round(zoom));
    }

    /**
     * Copies the rows, shortens long vehicle numbers and puts online rows before offline ones,
     * keeping each group's input order. The constructor also writes the total, online and offline
     * counts into the header views, so it must run on the main thread.
     */
    public class VehicleListAdapter extends BaseAdapter {
        List<Map<String, String>> items;

        public VehicleListAdapter(List<Map<String, String>> VehicleList) {
            items = new ArrayList<>();
            vehicleCountText.setText("" + VehicleList.size());
            List<Map<String, String>> onLine = new ArrayList<>();
            List<Map<String, String>> offLine = new ArrayList<>();
            for (int i = 0; i < VehicleList.size(); i++) {
                Map<String, String> temp = new HashMap<>();
                String vehicleNum = VehicleList.get(i).get("vehicleNum");
                // Numbers longer than 10 characters keep their first 9 followed by "...": a
                // 12-character number becomes 9 characters and the dots, while one of exactly 10
                // is kept whole.
                if (vehicleNum.length() > 10)
                    vehicleNum = vehicleNum.substring(0, 9) + "...";
                temp.put("vehicleCard", VehicleList.get(i).get("vehicleCard"));
                temp.put("vehicleNum", vehicleNum);
                temp.put("stateLine", VehicleList.get(i).get("stateLine"));
                String state =  VehicleList.get(i).get("stateLine");
                // The state must be non-null; anything other than the online text goes to the
                // offline group.
                if (state.equals("在线"))
                    onLine.add(temp);
                else
                    offLine.add(temp);
            }
            onlineCountText.setText("" + onLine.size());
            offlineCountText.setText("" + offLine.size());
            // Offline rows are appended after the online ones, and list positions follow this
            // order.
            onLine.addAll(offLine);
            items = onLine;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled row reuses the holder stored in its view tag, so findViewById runs once
            // per row view.
            if (view == null) {
                holder = new ViewHolder();
                // Uses the activity's inflater field, which initLocation sets and initMapTypeMenu
                // sets again.
                view = inflater.inflate(R.layout.vehicle_dynamic_template, viewGroup, false);
                holder.cardText = (TextView)view.findViewById(R.id.vehicleCard);
                holder.numText = (TextView)view.findViewById(R.id.vehicleNum);
                holder.stateText = (TextView)view.findViewById(R.id.stateLine);
                holder.stateIcon = (ImageView) view.findViewById(R.id.imgStateLine);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            holder.cardText.setText(items.get(i).get("vehicleCard"));
            holder.numText.setText((items.get(i).get("vehicleNum")));
            String state =  items.get(i).get("stateLine");
            holder.stateText.setText(state);
            // Only the exact offline text gets the red icon and grey text; any other state shows
            // as online.
            if (state.equals("离线")){
                holder.stateIcon.setImageResource(R.drawable.red_offline);
                holder.stateText.setTextColor(Color.rgb(150,150,150));
            }else{
                holder.stateIcon.setImageResource(R.drawable.green_online);
                holder.stateText.setTextColor(Color.rgb(0,0,0));
            }

            return view;
        }

        private class ViewHolder {
            TextView cardText;
            TextView numText;
            TextView stateText;
            ImageView stateIcon;
        }
    }

    /**
     * 网络监听相关
     */
    private static int networkType = -1;
    /**
     * Registered in onCreate for connectivity changes and unregistered in onDestroy.
     */
    ConnectivityReceiver connectivityReceiver;
    class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // A missing or unavailable active network stores -1; otherwise the ConnectivityManager
            // type constant is stored, and every check in this class treats any value other than
            // -1 as connected.
            if (info == null || !info.isAvailable())
                networkType = -1;
            else
                networkType = info.getType();
        }
    }

    /**
     * Activity生命周期
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the views, map, overlay manager, server access, location, orientation, map-type
        // menu, poll thread and network receiver in that order, with the screen kept on while this
        // window is shown.
        super.onCreate(savedInstanceState);
        /**
         * 防锁屏
         */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        /**
         * 初始化本界面布局
         */
        setContentView(R.layout.activity_vehicle_map);
        // ListView
        vehicleListView = (ListView)findViewById(R.id.left_drawer_list);
        // vehicleListView must be found before initMap, which sets its click listener.
        leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
        // 加载窗口标题
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.vmap_modname);
        vehicleCountText = (TextView) findViewById(R.id.vehicle_num);
        onlineCountText = (TextView) findViewById(R.id.online_num);
        offlineCountText = (TextView) findViewById(R.id.offline_num);
        //车辆在线状况数
        summaryText = (TextView) findViewById(R.id.vehicle_num_tv);
        navButton = (ImageView) findViewById(R.id.nav_iv);
        plotSelectButton = (ImageView) findViewById(R.id.plot_select_iv);
        // 添加返回按键处理
        ImageView backButton = (ImageView)findViewById(R.id.title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 导航
        navButton.setOnClickListener(view -> onNavigateClick(view));
        // 地块查询
        plotSelectButton.setOnClickListener(view -> onZoneQueryClick(view));
        // 初始化农机列表
        vehicles = LocalDataSetApp.getCurrentUser().getVehicles();

        // 初始化地图，UI
        initMap();
        // 初始化 覆盖物管理器
        overlayManager = new MarkerOverlayManager(baiduMap);
        // 初始化远程方法数据集
        dataRepository = new ServerApi();
        // 初始化定位
        initLocation();
        // 初始化方向
        initOrientation();
        // 初始化地图类型切换菜单
        initMapTypeMenu();
        // 初始化轮询线程
        if (pollThread == null) {
            // Started only once. Its first message is posted at once, but it is handled only after
            // onCreate returns, by which time networkType below has been set.
            pollThread = new Thread(pollRunnable);
            pollThread.start();
        }
        // 初始化网络切换监听
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, mFilter);
        // The starting value comes from NetworkUtils, and later changes arrive through the
        // receiver. networkType is static, so every instance of this screen shares it.
        networkType = NetworkUtils.getNetworkType(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // The interrupt ends the poll loop, so no more refresh messages are posted after the map
        // is destroyed, and the ones already queued are removed. Tasks still running leave their
        // results unused (see their onPostExecute), and the GeoCoder answers no more.
        pollThread.interrupt();
        handler.removeMessages(0);
        if (mSearch != null)
            mSearch.destroy();
        // 关闭定位
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        // 关闭地图
        mapView.onDestroy();
        // 清理覆盖物
        overlayManager.reset();
        super.onDestroy();
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 暂停地图
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 为了保证MapView的正常运作，必须在Activity的生命周期函数中调用
        mapView.onResume();
    }

    @Override
    protected void onStart() {
        // Paired with onStop, so the location layer, client and orientation sensor run only while
        // the screen is visible. The client was already started in onCreate, so the first onStart
        // leaves it running.
        baiduMap.setMyLocationEnabled(true);
        if (!locationClient.isStarted())
            locationClient.start();
        orientationSensor.start();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Stops what onStart started; the map view itself is paused separately in onPause.
        baiduMap.setMyLocationEnabled(false);
        locationClient.stop();
        orientationSensor.stop();
        super.onStop();
    }

    /**
     * UI组件
     */
    private TextView titleText;
    // 包含车辆的总数，离线和在线的数量
    private TextView vehicleCountText;
    private TextView onlineCountText;
    private TextView offlineCountText;
    //车辆在线汇总
    private TextView summaryText;

    /**
     *  地图动画缩放控制组件
     */
    private ZoomControlView zoomControl;
    private ScaleView scaleView;

    private ImageView navButton;
    private ImageView plotSelectButton;
}
