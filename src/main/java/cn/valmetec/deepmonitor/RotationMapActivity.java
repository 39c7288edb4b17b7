/*
 * A map screen that centres on the user's position, on one of the user's vehicles, or on a point
 * the user drags under a fixed pin, and asks the server for past work plots within a radius of
 * that point. Plots come back as WKT polygons, are converted from GPS to Baidu coordinates and
 * drawn filled by work year. A tap inside a drawn plot opens an info window. Every locate button
 * and every work type change leads to searchPlotsNearby, whose NearbyPlotTask stores its result in
 * plots, the list that map taps are tested against. Vehicle markers go through overlayManager,
 * which clearOverlays discards, so each drawing path recreates it first. The map centre is tracked
 * in currentPoint each time the map settles, and is reverse geocoded into the address label.
 */
package cn.valmetec.deepmonitor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.valmetec.deepmonitor.Helpers.ClickThrottle;
import cn.valmetec.deepmonitor.Helpers.LogUtils;
import cn.valmetec.deepmonitor.Helpers.MarkerOverlayManager;
import cn.valmetec.deepmonitor.Helpers.OrientationSensor;
import cn.valmetec.deepmonitor.Models.LocalDataSetApp;
import cn.valmetec.deepmonitor.Models.OperationStats;
import cn.valmetec.deepmonitor.Models.VehicleInfo;
import cn.valmetec.deepmonitor.Models.WorkRecord;
import cn.valmetec.deepmonitor.api.ServerApi;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * All fields are read and written on the main thread: the AsyncTask subclasses change activity
 * state only from their onPostExecute, onCancelled and helper methods, which are called from those
 * callbacks.
 */
public class RotationMapActivity extends BaseActivity {
    boolean busy = false;
    /**
     * Set to NORMAL in initLocation and reused by the orientation listener every time it rebuilds
     * the location configuration.
     */
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private LocationClient mLocClient;
    /**
     * The map centre after the last settle, or the centre of a vehicle's bounds after a vehicle
     * pick. Confirm, work type changes and vehicle picks all search around it. It is null until
     * one of these happens.
     */
    private LatLng currentPoint;
    /**
     * Display name of the last vehicle shown. refreshWorkTypeSelection shows it again in locate
     * mode 2 after the map is cleared.
     */
    private String selectedVehicle;
    private Context mContext;
    MapView mMapView = null;
    BaiduMap mBaiduMap = null;
    private ImageView locationIV, confirmIB, backIV;
    private Button maptypeButton;
    private TextView titleTextView;
    private TextView mTextView;
    private RelativeLayout choosePositionLL;
    private TextView userLocateTextView, tractorLocateTextView, locatemyselfTextView, clearTextView;
    private DrawerLayout drawerLayout;
    private ListView vehicleListView;
    /**
     * Last azimuth from the sensor, truncated toward zero by the int cast, so 123.9 becomes 123.
     * It is used as the heading in every MyLocationData built here.
     */
    private int mCurrentDirection;
    /**
     * The logged-in user's vehicles, read in onCreate. getDeviceName turns device ids into display
     * names through this list only.
     */
    private List<VehicleInfo> devices;
    private LocalDataSetApp dataApp;
    /**
     * Backing list of the drawer adapter. Each vehicle load clears it and fills it again in place.
     */
    List<String> vehicleNames = new ArrayList<String>();
    /**
     * Positions from the last non-null vehicle load. showVehicleOverlays scans it by display name,
     * and a failed reload keeps the earlier list.
     */
    List<OperationStats> vehicles;
    private VehicleListAdapter vehicleAdapter;
    /**
     * Null after clearOverlays. Every path that draws vehicle markers checks for null and creates
     * a new manager before use.
     */
    private MarkerOverlayManager overlayManager;
    private OrientationSensor mOrientationSensor;
    private LinearLayout bottomLl;
    private double latitude, longitude;//我的位置的经纬度
    private MyLocationListener myListener = new MyLocationListener();
    /**
     * Radius of the last fix, kept so orientation updates can rebuild location data without a new
     * fix.
     */
    private float mCurrentAccracy;
    private ImageView locateuserImageView, locatetractorImageView, locatemyselfImageView, clearImageView;
    private LinearLayout userLocateLinearLayout, tractorLocateLinearLayout;
    /**
     * Loading indicator, shown while a nearby plot search runs and hidden when its result arrives
     * or the task is cancelled.
     */
    View plotInfoProgress;
    List<LatLng> trackPoints = new ArrayList<>();
    /**
     * True until the first fix arrives. That fix, and any fix that arrives after locateRequested
     * is set, recentres the map. Both flags are cleared together.
     */
    boolean firstFix = true;
    boolean locateRequested = false;
    /**
     * Result of the most recent NearbyPlotTask, with parsed points attached to each record. It is
     * null before any search finishes, and getPlotsAt reads it on every map tap.
     */
    List<WorkRecord> plots = null;
    /**
     * Written by the NearbyPlotTask constructor, so they hold the centre of the most recently
     * started search, not the most recently finished one.
     */
    double queryLongitude = 0.0;
    double queryLatitude = 0.0;
    /**
     * 1 = user position, 2 = vehicle, 3 = chosen point, 4 = cleared, set through setLocateMode. It
     * starts at 0, which matches none of the icon cases.
     */
    public int locateMode = 0;
    /**
     * The polygon highlighted by the last map tap. It is removed before the next tap draws another
     * one.
     */
    private Overlay plotOverlay = null;
    private InfoWindow mInfoWindow = null;
    /**
     * Created on the first map settle, reused for every later lookup, and destroyed in onDestroy
     * when present.
     */
    private GeoCoder geoCoder;

    //地块信息窗
    private TextView vehicleCardText, ownerNameText, telText, areaText, dateText, addressText, jobTypeText;

    //心跳定位
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created during field initialisation on the activity's thread, so these cases run on
            // the UI thread. what 0 reloads the vehicle list and what 2 clears all overlays. Any
            // other value is ignored.
            switch (msg.what) {
                case 0:
                    loadVehicleList();
                    break;
                case 2:
                    clearOverlays();//清空地图上的覆盖物
                    break;
                default:
                    break;
            }
        }
    };

    //每30秒发送一次刷新车辆的消息
    Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Posts a reload message, then sleeps 30 seconds, and repeats until the thread is
            // interrupted. An interrupt during the sleep ends the loop through the catch, because
            // the sleep clears the interrupt flag that the while test checks.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                    Thread.sleep(30000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    };

    /**
     * Assigned in onCreate before initMapTypePopup and initWorkTypePopup, which both inflate their
     * popup views with it.
     */
    private LayoutInflater mInflater;
    private View mapTypePopupView;
    private ImageView satelliteImageView, streetImageView;

    //选择地块属性
    private View workTypePopupView;
    private Button workTypeButton;
    private TextView workType1TextView, workType2TextView, workType3TextView, workType4TextView, workType5TextView,
            workType6TextView, workType7TextView, workType8TextView, workType9TextView;
    private TextView workTypeAnyTextView;
    private LinearLayout workType1LinearLayout, workType2LinearLayout, workType3LinearLayout, workType4LinearLayout,
            workType5LinearLayout, workType6LinearLayout, workType7LinearLayout, workType8LinearLayout, workType9LinearLayout;
    private PopupWindow workTypePopup;
    /**
     * Job type sent with every nearby search; it starts at 1. refreshWorkTypeSelection also has a
     * case for -1, which highlights the "any" option without changing the button background.
     */
    private Integer workType = 1;

    /**
     * Radius passed to every nearby search started from this screen.
     */
    private double searchRadius = 500.00;
    /**
     * Holds only the most recently started search. Earlier tasks are not cancelled here and still
     * draw their result when they finish.
     */
    private NearbyPlotTask nearbyPlotTask = null;
    private RandomPlotTask randomPlotTask = null;

    //查找包含该点的地块，没有则返回null
    private List<WorkRecord> getPlotsAt(LatLng point) {
        // Each plot's stored points are tested against the point, and every containing plot is
        // kept, so overlapping plots all match.
        List<WorkRecord> matchPlots = new ArrayList<>();
        for (int i = 0; i < plots.size(); i++) {
            if (SpatialRelationUtil.isPolygonContainsPoint(plots.get(i).getPoints(), point)) {
                matchPlots.add(plots.get(i));
            }
        }
        // An empty result is turned into null, not an empty list. The map tap handler relies on
        // its catch block when nothing matches.
        return matchPlots.size() > 0 ? matchPlots : null;
    }

    //显示或隐藏加载进度
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void setProgressVisible(final boolean show) {
        // On API 13 and later the view is made visible first so the alpha fade can be seen. The
        // end listener sets the final visibility again, so a hide ends as GONE only after the fade
        // to 0 finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            plotInfoProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            plotInfoProgress.animate().setDuration(shortAnimTime).alpha(show ? 1.0f : 0.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            plotInfoProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
        } else {
            plotInfoProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    //根据设备编号查找设备名称
    private String getDeviceName(String deviceId) {
        // Linear scan that returns the vehicle card of the first device whose id equals deviceId.
        // It returns null when devices is null or empty, or when no id matches.
        if (devices != null && devices.size() != 0) {
            for (VehicleInfo device : devices) {
                if (device.getVmeId().equals(deviceId)) {
                    return device.getVehicleCard();
                }
            }
        }
        return null;
    }

    //设置地图类型
    private void initMapTypePopup() {
        maptypeButton = (Button) this.findViewById(R.id.maptypeset);
        // The popup content is inflated once here and reused. Each tap on the map type button
        // builds a new PopupWindow around this same view.
        mapTypePopupView = mInflater.inflate(R.layout.popup_maptype, null);
        satelliteImageView = (ImageView) mapTypePopupView.findViewById(R.id.maptype_sate);
        streetImageView = (ImageView) mapTypePopupView.findViewById(R.id.maptype_street);
        satelliteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                satelliteImageView.setSelected(true);
                streetImageView.setSelected(false);
            }
        });

        streetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                streetImageView.setSelected(true);
                satelliteImageView.setSelected(false);
            }
        });

        maptypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focusable and outside-touchable with a transparent background, so a touch
                // outside the popup dismisses it.
                PopupWindow popup = new PopupWindow(mapTypePopupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.setFocusable(true);
                popup.setOutsideTouchable(true);
                popup.setAnimationStyle(R.style.anim_popup_dropdown);
                popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popup.update();

                // The selection marks are synced to the map's actual type before showing, so they
                // match the current map even if it changed elsewhere.
                int currentMapType = mBaiduMap.getMapType();
                if (currentMapType == BaiduMap.MAP_TYPE_NORMAL) {
                    streetImageView.setSelected(true);
                    satelliteImageView.setSelected(false);
                } else {
                    satelliteImageView.setSelected(true);
                    streetImageView.setSelected(false);
                }

                int[] location = new int[2];
                maptypeButton.getLocationOnScreen(location);
                Rect anchorFrame = new Rect(location[0], location[1], location[0]
                        + maptypeButton.getWidth(), location[1]
                        + maptypeButton.getHeight());
                mapTypePopupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                int popupWidth = mapTypePopupView.getMeasuredWidth();
                // Right-aligns the popup with the button and places it just below it. For a button
                // whose right edge is at x 1000 and a popup 300 wide, x is 700.
                int x = (anchorFrame.right - popupWidth);
                int y = (anchorFrame.bottom);

                popup.showAtLocation(maptypeButton, Gravity.NO_GRAVITY, x, y);
            }

        });
    }

    //加载车辆地图标记
    private void showVehicleOverlays(String displayName) {
        // Shows a marker for every vehicle whose id resolves to this display name, so two vehicles
        // with the same card both get a marker. A name with no match draws nothing and leaves
        // overlayManager as it was.
        selectedVehicle = displayName;
        for (OperationStats vehicle : vehicles) {
            if (displayName.equals(getDeviceName(vehicle.getDeviceId()))) {
                LatLng position = new LatLng(vehicle.getLatitude(), vehicle.getLongitude());
                if (overlayManager == null)
                    overlayManager = new MarkerOverlayManager(mBaiduMap);
                // The marker is keyed by device id and carries the online flag and direction from
                // the last position load.
                overlayManager.showMarker(position, vehicle.getDeviceId(), displayName, vehicle.isOnline(), vehicle.getDirection());
                overlayManager.setMarkerVisible(vehicle.getDeviceId(), true);
            }
        }
    }

    //刷新作业类型选择项
    private void refreshWorkTypeSelection() {
        // Greys all nine job type labels, then highlights the one for workType and sets the
        // matching button background. A value outside 1 to 9 and -1 leaves every label grey.
        int textGray = Color.rgb(140, 140, 140);
        workType1TextView.setTextColor(textGray);
        workType2TextView.setTextColor(textGray);
        workType3TextView.setTextColor(textGray);
        workType4TextView.setTextColor(textGray);
        workType5TextView.setTextColor(textGray);
        workType6TextView.setTextColor(textGray);
        workType7TextView.setTextColor(textGray);
        workType8TextView.setTextColor(textGray);
        workType9TextView.setTextColor(textGray);

        int selectedGreen = ContextCompat.getColor(this, R.color.weixingreen);
        switch (workType) {
            case 1:
                workType1TextView.setTextColor(selectedGreen);
                workTypeButton.setBackgroundResource(R.drawable.type_sub_select);
                break;
            case 2:
                workType2TextView.setTextColor(selectedGreen);
                workTypeButton.setBackgroundResource(R.drawable.type_harvest_select);
                break;
            case 3:
                workType3TextView.setTextColor(selectedGreen);
                workTypeButton.setBackgroundResource(R.drawable.type_spray_select);
                break;
            case 4:
                workType4TextView.setTextColor(selectedGreen);
                workTypeButton.setBackgroundResource(R.drawable.type_rice_select);
                break;
            case 5:
                workType5TextView.setTextColor(selectedGreen);
                workTypeButton.setBackgroundResource(R.drawable.type_soil_select);
                break;
            case 6:
                workType6TextView.setTextColor(selectedGreen);
                workTypeButton.setBackgroundResource(R.drawable.type_straw_select);
                break;
            case 7:
                workType7TextView.setTextColor(selectedGreen);
                workTypeButton.setBackgroundResource(R.drawable.type_platsoil_select);
                break;
            case 8:
                workType8TextView.setTextColor(selectedGreen);
                workTypeButton.setBackgroundResource(R.drawable.type_rotary_select);
                break;
            case 9:
                workType9TextView.setTextColor(selectedGreen);
                workTypeButton.setBackgroundResource(R.drawable.type_seeder_select);
                break;
            case -1:
                workTypeAnyTextView.setTextColor(selectedGreen);
                break;
        }

        // Only when the popup is on screen, which means the user just picked a row, does the
        // refresh go on to dismiss it and search again. When the button opens the popup, this
        // check ends the call because the popup is not yet showing.
        if (workTypePopup == null || !workTypePopup.isShowing())
            return;

        workTypePopup.dismiss();
        // The map is cleared before the new search so that polygons for the old job type do not
        // remain. Modes 1 and 4 stop after this clear and start no new search.
        clearOverlays();
        if (locateMode == 2) {
            // A vehicle search runs only if a vehicle has been shown before. It searches around
            // currentPoint, then redraws that vehicle's marker, which the clear removed.
            if (selectedVehicle != null && !selectedVehicle.isEmpty()) {
                searchPlotsNearby(currentPoint, searchRadius);
                showVehicleOverlays(selectedVehicle);
            }
        } else if (locateMode == 3) {
            // Mode 3 puts the chosen point's pin back after the clear, using the same icon and
            // anchor as the confirm button, then searches around it.
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_openmap_focuse_mark);
            OverlayOptions markerOverlay = new MarkerOptions().position(currentPoint)
                    .anchor(0.5f, 0.2f).icon(bitmap);
            mBaiduMap.addOverlay(markerOverlay);
            searchPlotsNearby(currentPoint, searchRadius);
        }
    }

    //选择地块属性
    private void initWorkTypePopup() {
        // Row views are looked up once, from the single inflated popup view. Each row listener
        // sets workType and calls refreshWorkTypeSelection.
        workTypeButton = (Button) this.findViewById(R.id.worktypeset);

        workTypePopupView = mInflater.inflate(R.layout.popup_worktype, null);
        workType1LinearLayout = (LinearLayout) workTypePopupView.findViewById(R.id.worktype_1);
        workType2LinearLayout = (LinearLayout) workTypePopupView.findViewById(R.id.worktype_2);
        workType3LinearLayout = (LinearLayout) workTypePopupView.findViewById(R.id.worktype_3);
        workType4LinearLayout = (LinearLayout) workTypePopupView.findViewById(R.id.worktype_4);
        workType5LinearLayout = (LinearLayout) workTypePopupView.findViewById(R.id.worktype_5);
        workType6LinearLayout = (LinearLayout) workTypePopupView.findViewById(R.id.worktype_6);
        workType7LinearLayout = (LinearLayout) workTypePopupView.findViewById(R.id.worktype_7);
        workType8LinearLayout = (LinearLayout) workTypePopupView.findViewById(R.id.worktype_8);
        workType9LinearLayout = (LinearLayout) workTypePopupView.findViewById(R.id.worktype_9);


        workType1TextView = (TextView) workTypePopupView.findViewById(R.id.worktype_1_tv);
        workType2TextView = (TextView) workTypePopupView.findViewById(R.id.worktype_2_tv);
        workType3TextView = (TextView) workTypePopupView.findViewById(R.id.worktype_3_tv);
        workType4TextView = (TextView) workTypePopupView.findViewById(R.id.worktype_4_tv);
        workType5TextView = (TextView) workTypePopupView.findViewById(R.id.worktype_5_tv);
        workType6TextView = (TextView) workTypePopupView.findViewById(R.id.worktype_6_tv);
        workType7TextView = (TextView) workTypePopupView.findViewById(R.id.worktype_7_tv);
        workType8TextView = (TextView) workTypePopupView.findViewById(R.id.worktype_8_tv);
        workType9TextView = (TextView) workTypePopupView.findViewById(R.id.worktype_9_tv);
        workTypeAnyTextView = (TextView) workTypePopupView.findViewById(R.id.worktype_any_tv);


        //选择快捷方式action
        workType1LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the nine rows follows this pattern. Because the popup is showing when a
                // row is tapped, the refresh also dismisses it and re-runs the search for the
                // current mode.
                workType = 1;
                refreshWorkTypeSelection();
            }
        });

        workType2LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workType = 2;
                refreshWorkTypeSelection();
            }
        });

        workType3LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workType = 3;
                refreshWorkTypeSelection();
            }
        });

        workType4LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workType = 4;
                refreshWorkTypeSelection();
            }
        });
        workType5LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workType = 5;
                refreshWorkTypeSelection();
            }
        });
        workType6LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workType = 6;
                refreshWorkTypeSelection();
            }
        });
        workType7LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workType = 7;
                refreshWorkTypeSelection();
            }
        });
        workType8LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workType = 8;
                refreshWorkTypeSelection();
            }
        });
        workType9LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workType = 9;
                refreshWorkTypeSelection();
            }
        });

        workTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshing before the popup is created only updates the highlight, because the
                // showing check in the refresh fails at this point.
                refreshWorkTypeSelection();

                workTypePopup = new PopupWindow(RotationMapActivity.this);
                // A copy of the screen layout is inflated here only to give showAtLocation a view
                // to take its window from. The popup fills the screen and is anchored to the
                // bottom.
                View anchorView = getLayoutInflater().inflate(R.layout.activity_rotation_map, null);
                workTypePopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                workTypePopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
                workTypePopup.setContentView(workTypePopupView);

                // Full screen with a translucent dark background, so the map shows dimmed behind
                // the options. A tap on the popup view outside any row dismisses it without
                // changing workType.
                workTypePopup.setBackgroundDrawable(new ColorDrawable(0x55000000));
                workTypePopup.setFocusable(true);
                workTypePopup.setOutsideTouchable(true);
                workTypePopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);

                workTypePopupView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (workTypePopup != null && workTypePopup.isShowing()) {
                            workTypePopup.dismiss();
                        }
                    }
                });
            }
        });

    }

    //地图初始化
    private void initMap() {
        // Looks up the map view, starts in normal mode with zoom and scale controls, then installs
        // the settle and tap listeners.
        mMapView = (MapView) findViewById(R.id.bMapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mMapView.showZoomControls(true);
        // Removes the second child view of the map view. This relies on the child order the map
        // SDK creates.
        mMapView.removeViewAt(1);
        mMapView.showScaleControl(true);

        //地图移动回调
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // The pin icon switches to its moving image when a drag starts and back to its
                // initial image in onMapStatusChangeFinish.
                locationIV.setImageResource(R.drawable.icon_location_move);
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // 移动地图范围
                currentPoint = mapStatus.target;

                if (geoCoder == null)
                    geoCoder = GeoCoder.newInstance();
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(currentPoint));

                // Each time the map settles, the screen's GeoCoder (made on first use, destroyed
                // in onDestroy) looks up the centre. Its reverse result replaces the "locating"
                // text with the address of the map centre.
                geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                    //地址解析回调
                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult arg0) {

                        LogUtils.logInfo("===", "onGetGeoCodeResult:" + arg0.getAddress());
                    }

                    //逆地址解析回调
                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                        LogUtils.logInfo("===", "onGetGeoCodeResult:" + result.getAddress());
                        mTextView.setText(result.getAddress());
                    }
                });
                // Runs as soon as the lookup is sent. The address text comes later, from the
                // reverse geocode callback.
                locationIV.setImageResource(R.drawable.icon_location_init);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                // While the map moves, the label turns grey and shows a "locating" text until the
                // reverse geocode result replaces it.
                mTextView.setTextColor(getResources().getColor(R.color.rotationfontgray));
                mTextView.setText("   定位中 ... ");
            }

        });

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng pt) {
                // Any tap first closes an open info window and the previous highlighted plot, even
                // if the tap lands outside every plot.
                mBaiduMap.hideInfoWindow();//点击后隐藏信息对话框

                if (plotOverlay != null) {
                    plotOverlay.remove();
                }

                try {
                    // When no plot contains the tap, or no search has finished yet, the next line
                    // works on a null list. The empty catch then ends the handler, so nothing is
                    // highlighted.
                    List<WorkRecord> matchPlots = getPlotsAt(pt);

                    // Picks one of the overlapping plots at random. With 3 matches, Math.random()
                    // * 3 truncates to index 0, 1 or 2.
                    WorkRecord plotToShow = matchPlots.get((int) (Math.random() * matchPlots.size()));

                    if (plotToShow != null) {
                        List<LatLng> points = plotToShow.getPoints();
                        if (points != null && points.size() > 0) {
                            OverlayOptions ooPolygon = new PolygonOptions().points(points)
                                    .stroke(new Stroke(1, 0x008000FF))
                                    .fillColor(0xFF008000);
                            plotOverlay = mBaiduMap.addOverlay(ooPolygon);
                        }


                        showPlotInfo(pt, plotToShow);
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                // Returning true consumes taps on map POIs, so they do nothing here.
                return true;
            }
        });
    }

    /**
     * Called after every successful vehicle load, including the 30-second refresh. It builds a new
     * adapter over vehicleNames and sets a new item listener each time.
     */
    protected void setupVehicleDrawer() {
        //左侧列表拉出菜单
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        vehicleAdapter = new VehicleListAdapter(this, vehicleNames);
        vehicleListView.setAdapter(vehicleAdapter);

        // With exactly one vehicle, the drawer is skipped. The vehicle is shown, the map is fitted
        // to its bounds, and plots are searched around the bounds' centre.
        if (vehicleNames.size() == 1) {
            String text = vehicleAdapter.itemAt(0);
            showVehicleOverlays(text);
            // If showVehicleOverlays found no position matching the name, bounds can be null, and
            // then no camera move or search happens.
            LatLngBounds bounds = overlayManager.getBoundsByText(text);
            if (bounds != null) {
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
                mBaiduMap.animateMapStatus(u);
                currentPoint = bounds.getCenter();

                searchPlotsNearby(currentPoint, searchRadius);
            }
        } else {
            // With zero or several names, the drawer opens so the user can choose.
            drawerLayout.openDrawer(vehicleListView);
        }
        //关闭左侧拉出菜单，定位当前车辆，并显示地块
        vehicleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                try {
                    // The throttle key is the row position, so repeated taps on the same row are
                    // filtered separately from taps on other rows.
                    if (ClickThrottle.isClickTooFast("" + arg2)) {
                        return;
                    }
                    // The clear sets overlayManager to null, so a new manager is created right
                    // after it, before showVehicleOverlays uses it.
                    clearOverlays();
                    if (overlayManager == null)
                        overlayManager = new MarkerOverlayManager(mBaiduMap);
                } catch (Exception e) {
                }
                // Position arg2 indexes vehicleNames through the adapter. The picked vehicle is
                // shown, the map animates to its bounds, and plots are searched around the bounds'
                // centre.
                String text = vehicleAdapter.itemAt(arg2);
                drawerLayout.closeDrawer(vehicleListView);
                showVehicleOverlays(text);
                LatLngBounds bounds = overlayManager.getBoundsByText(text);
                if (bounds != null) {
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(bounds);
                    mBaiduMap.animateMapStatus(u);
                    currentPoint = bounds.getCenter();
                    searchPlotsNearby(currentPoint, searchRadius);
                }
            }
        });
    }

    private void loadVehicleList() {
        // Starts a new task on every call, using the current user's owner id. The 30-second
        // handler message and the tractor button both reach this.
        new VehicleListTask(LocalDataSetApp.getCurrentUser().getOwnerId()).execute((Void) null);
    }

    /**
     * Queries past plots around one point for one owner and job type on a background thread, then
     * parses, colours and draws them on the UI thread.
     */
    public class NearbyPlotTask extends AsyncTask<Void, Void, List<WorkRecord>> {
        /**
         * Sent to the server as the page size, so at most this many plots are requested per
         * search, assuming the server honours it.
         */
        private int pageSize = 3;
        private final double longitude;
        private final double latitude;
        private final double radius;
        private String ownerId;
        private int workType;

        NearbyPlotTask(double longitude, double latitude, double radius, String ownerId, int workType) {
            this.longitude = longitude;
            this.latitude = latitude;
            // Also records the search centre on the activity, at construction time on the UI
            // thread.
            queryLatitude = latitude;
            queryLongitude = this.longitude;

            this.radius = radius;
            this.ownerId = ownerId;
            this.workType = workType;
        }

        protected List<WorkRecord> queryNearbyPlots(Void... params) {
            // A new ServerApi is made for each query. A null return is handled in showNearbyPlots
            // as "nothing found".
            return new ServerApi().getHisPlotListEx(longitude, latitude, radius, pageSize, ownerId, workType);
        }

        protected void showNearbyPlots(List<WorkRecord> nearByPlots) {
            // Replaces the activity's plot list even when the result is null, so map taps then
            // match nothing until the next search.
            plots = nearByPlots;

            setProgressVisible(false);

            // The default message says nothing was found. It is replaced only if at least one plot
            // yields a non-empty polygon. The job type name comes from the activity's current
            // workType, not from the task's own field.
            String toastContent = String.format("500米范围未查询到%s地块！",
                    WorkRecord.getJobTypeName(RotationMapActivity.this.workType));

            if (plots != null) {
                Boolean found = false;

                // Taken once per result so that every plot is coloured against the same current
                // year.
                int thisYear = Calendar.getInstance().get(Calendar.YEAR);
                for (int i = 0; i < plots.size(); i++) {
                    WorkRecord plot = plots.get(i);

                    String boundary = plot.getPlotBoundary();

                    List<LatLng> points = null;
                    try {
                        points = parsePolygonPoints(boundary);
                        // Points are stored back on the record so getPlotsAt can test taps against
                        // them. A boundary that fails to parse leaves that record without new
                        // points, and no polygon is drawn for it.
                        plots.get(i).setPoints(points);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    //按作业年份区分地块颜色
                    int color;
                    // getYear counts from 1900, so adding 1900 gives plot year minus current year.
                    // A plot worked last year gives -1 and one from two years back gives -2. This
                    // year and any other offset, including future years and older than two, share
                    // the default colour.
                    switch (plot.getTime().getYear() - thisYear + 1900) {
                        case -2:
                            color = 0xAD6EA26E;
                            break;
                        case -1:
                            color = 0x8D0C5A0C;
                            break;
                        case 0:
                            color = 0x8D00FF00;
                            break;
                        default:
                            color = 0x8D00FF00;
                            break;
                    }
                    // Fill and stroke use the same colour, and found is set only when a polygon is
                    // actually drawn.
                    if (points != null && points.size() > 0) {
                        OverlayOptions ooPolygon = new PolygonOptions().points(points)
                                .stroke(new Stroke(1, color))
                                .fillColor(color);
                        mBaiduMap.addOverlay(ooPolygon);

                        found = true;
                    }
                }

                if (found) {
                    toastContent = String.format("500米范围查询到%s地块！",
                            WorkRecord.getJobTypeName(RotationMapActivity.this.workType));
                }
            }

            // Uses the application context, so the toast does not hold a reference to the
            // activity.
            Toast tip = Toast.makeText(getApplicationContext(), toastContent, Toast.LENGTH_SHORT);
            tip.show();
        }

        @Override
        protected void onCancelled() {
            // Hides the loader if the task is cancelled. Nothing in this screen cancels it.
            setProgressVisible(false);
        }

        @Override
        protected List<WorkRecord> doInBackground(Void... params) {
            return queryNearbyPlots(params);
        }

        @Override
        protected void onPostExecute(List<WorkRecord> nearByPlots) {
            // A task that ends after the screen is closed leaves its result unused.
            if (isDestroyed())
                return;
            showNearbyPlots(nearByPlots);
        }
    }

    /**
     * Fetches plots near string coordinates, picks one at random, highlights it and opens its info
     * window at those coordinates. Every UI access goes through its activity field.
     */
    public class RandomPlotTask extends AsyncTask<Void, Void, List<WorkRecord>> {
        RotationMapActivity activity;
        private String longitude;
        private String latitude;
        private String range;

        protected List<WorkRecord> queryPlots(Void... params) {
            return new ServerApi().getHisPlotList(longitude, latitude, range, android.R.attr.type);
        }

        protected void showRandomPlot(List<WorkRecord> plotList) {
            if (plotList != null && plotList.size() > 0) {
                // Same random pick as on map tap. With 4 plots the index is 0 to 3.
                WorkRecord plot = plotList.get((int) (Math.random() * plotList.size()));
                String boundary = plot.getPlotBoundary();
                List<LatLng> points;
                try {
                    // On a parse failure, points stays null and the highlight is skipped, but the
                    // info window is still shown below.
                    points = activity.parsePolygonPoints(boundary);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    points = null;
                }
                if (points != null && points.size() > 0) {
                    OverlayOptions ooPolygon = new PolygonOptions().points(points)
                            .stroke(new Stroke(1, 0x008000FF))
                            .fillColor(0xFF008000);
                    activity.plotOverlay = activity.mBaiduMap.addOverlay(ooPolygon);
                }
                // The stored strings are parsed as doubles here, so they must be numeric when the
                // result arrives.
                LatLng position = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                activity.showPlotInfo(position, plot);
            }
        }

        @Override
        protected List<WorkRecord> doInBackground(Void... params) {
            return queryPlots(params);
        }

        @Override
        protected void onCancelled() {
            activity.setProgressVisible(false);
        }

        @Override
        protected void onPostExecute(List<WorkRecord> plotList) {
            showRandomPlot(plotList);
        }
    }

    /**
     * Loads vehicle positions for the given owner id and fills the drawer from them.
     */
    private class VehicleListTask extends AsyncTask<Void, Void, List<OperationStats>> {
        /**
         * Owner id captured at creation and sent to the position query.
         */
        private String ownerId;

        public VehicleListTask(String ownerId) {
            this.ownerId = ownerId;
        }

        protected List<OperationStats> queryVehicles(Void... params) {
            return new ServerApi().getVehiclesPosition(ownerId);
        }

        protected void showVehicleList(List<OperationStats> positions) {
            // AsyncTask's own onPostExecute does nothing, so this call has no effect.
            super.onPostExecute(positions);

            // A null response clears the names but neither refreshes the adapter nor calls
            // setupVehicleDrawer. It keeps the previous vehicles list.
            if (positions == null) {
                vehicleNames.clear();
                Toast tip = Toast.makeText(getApplicationContext(), "当前没有车辆在线,请稍后再进行请求！", Toast.LENGTH_SHORT);
                tip.show();
            } else {
                // Names are added in the same order as the response. A device id missing from the
                // user's device list has no name and gets no row.
                vehicles = positions;
                vehicleNames.clear();


                for (OperationStats vehicle : positions) {
                    String name = getDeviceName(vehicle.getDeviceId());
                    if (name != null)
                        vehicleNames.add(name);
                }
                // The drawer is rebuilt after the names are refilled, so the single-vehicle
                // shortcut sees the new count.
                setupVehicleDrawer();
            }
        }

        @Override
        protected List<OperationStats> doInBackground(Void... params) {
            return queryVehicles(params);
        }

        @Override
        protected void onPostExecute(List<OperationStats> positions) {
            // Skips the UI work when the activity is gone by the time the server answers.
            // isDestroyed needs API 17.
            if (isDestroyed())
                return;
            showVehicleList(positions);
        }
    }

    //解析地块多边形，并将GPS坐标转换为百度坐标
    public List<LatLng> parsePolygonPoints(String areaDescription) throws ParseException {
        // The input must be WKT for a single polygon. Another geometry type fails the cast with a
        // ClassCastException, which callers also catch because they catch Exception.
        List<LatLng> points = new ArrayList<LatLng>();
        // Parse failures surface as the declared checked exception; every caller catches and logs
        // it. Field y of each parsed point is passed as latitude and field x as longitude. Each
        // point is then converted from GPS to Baidu coordinates so it lines up with the map, whose
        // location layer is already in bd09ll.
        Polygon polygon = (Polygon) new WKTReader().read(areaDescription);
        // Only the outer ring is used, so holes are ignored. JTS rings are closed, so a square
        // yields 5 points, the first repeated at the end.
        for (Coordinate pt : polygon.getExteriorRing().getCoordinates()) {
            LatLng gpsPoint = new LatLng(pt.y, pt.x);
            // A new converter is set up for each point. Every point goes through the same
            // GPS-to-Baidu conversion before it is added in ring order.
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(gpsPoint);
            points.add(converter.convert());
        }
        return points;
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes arriving before the map view exists, or null fixes, are ignored.
            if (location == null || mMapView == null) {
                return;
            }

            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(mCurrentDirection).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // Radius, latitude and longitude are kept so that orientation updates and the user
            // locate button can reuse the last fix.
            mCurrentAccracy = location.getRadius();
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            mBaiduMap.setMyLocationData(locData);

            // Only the first fix and a fix following a user locate request move the camera. The
            // once-a-second fixes after that update the location dot without recentring.
            if (firstFix || locateRequested) {
                firstFix = false;
                locateRequested = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                // Centres on the fix at zoom level 18.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 18.0f);
                mBaiduMap.animateMapStatus(u);
            }
        }
    }

    /**
     * Builds a fresh info view for each call and points the shared text fields at it. Only the
     * last window is kept in mInfoWindow.
     */
    private void showPlotInfo(LatLng position, WorkRecord plotToShow) {
        View view = mInflater.inflate(R.layout.hisplotinfo, null);

        vehicleCardText = (TextView) view.findViewById(R.id.tv_vehicleCard);
        ownerNameText = (TextView) view.findViewById(R.id.tv_ownerName);
        telText = (TextView) view.findViewById(R.id.tv_Tel);
        areaText = (TextView) view.findViewById(R.id.tv_jobArea);
        dateText = (TextView) view.findViewById(R.id.tv_date);
        addressText = (TextView) view.findViewById(R.id.tv_address);
        jobTypeText = (TextView) view.findViewById(R.id.tv_jobType);

        vehicleCardText.setText(String.format("农机编号：%s", plotToShow.getVehicleCard()));
        // Owner name and phone arrive as the text "null" when missing, and are shown as empty
        // instead.
        ownerNameText.setText(String.format("车主姓名：%s", plotToShow.getOwnerName().equals("null") ? "" : plotToShow.getOwnerName()));
        telText.setText(String.format("车主电话：%s", plotToShow.getOwnerTelNum().equals("null") ? "" : plotToShow.getOwnerTelNum()));
        areaText.setText(String.format("地块面积：%s亩", plotToShow.getArea()));
        jobTypeText.setText(String.format("作业类型：%s", WorkRecord.getJobTypeName(plotToShow.getJobType())));
        //作业日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Work date is shown as year-month-day using the default locale.
        dateText.setText(String.format("作业日期：%s", sdf.format(plotToShow.getTime())));
        addressText.setText(String.format("地块位置：%s", plotToShow.getWorkPlace()));

        // The window sits 60 pixels above the given position, so it does not cover the tapped
        // point.
        mInfoWindow = new InfoWindow(view, position, -60);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //sdk初始化
        SDKInitializer.initialize(getApplicationContext());
        // SDKInitializer.initialize above must run before this layout inflates the MapView.
        setContentView(R.layout.activity_rotation_map);
        mContext = getApplicationContext();

        //左侧拉出菜单
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        vehicleListView = (ListView) findViewById(R.id.lv_leftDrawer);
        // The drawer stays locked closed until a vehicle load succeeds and setupVehicleDrawer
        // unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


        //title
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.rmap_modname);
        ImageView back = (ImageView) findViewById(R.id.title_back);
        //地图初始化
        initMap();
        // initMap must come first because the manager needs mBaiduMap. mInflater is set next
        // because both popup setups inflate with it.
        overlayManager = new MarkerOverlayManager(mBaiduMap);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //定位初始化
        initLocation();
        //方向传感器初始化
        initOrientation();
        //设置地图面板
        initMapTypePopup();
        initWorkTypePopup();

        // Looked up after the popups and location setup; setProgressVisible uses it once a search
        // starts.
        plotInfoProgress = findViewById(R.id.requesthisplotinfo_progress);

        confirmIB = (ImageView) findViewById(R.id.confirmIB);
        mTextView = (TextView) findViewById(R.id.locationTV);
        choosePositionLL = (RelativeLayout) findViewById(R.id.choose_position);
        titleTextView = title;
        dataApp = (LocalDataSetApp) getApplication();
        // Requires a logged-in user. The vehicle list here is what getDeviceName searches.
        devices = LocalDataSetApp.getCurrentUser().getVehicles();
        bottomLl = (LinearLayout) this.findViewById(R.id.ll_bottom4);

        clearImageView = (ImageView) findViewById(R.id.clearIV);
        bottomLl.setVisibility(View.VISIBLE);
        locationIV = (ImageView) findViewById(R.id.locationIV);

        locatemyselfImageView = (ImageView) findViewById(R.id.locatemyselfIV);
        // Enters point choosing mode: hides the bottom buttons and shows the fixed pin, the
        // chooser panel and its title. The tapped text below does the same. backIV is assigned
        // later in onCreate, but these listeners only read it when clicked.
        locatemyselfImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locateuserImageView.setVisibility(View.GONE);
                locatetractorImageView.setVisibility(View.GONE);
                locatemyselfImageView.setVisibility(View.GONE);
                clearImageView.setVisibility(View.GONE);
                choosePositionLL.setVisibility(View.VISIBLE);

                userLocateTextView.setVisibility(View.GONE);
                locatemyselfTextView.setVisibility(View.GONE);
                tractorLocateTextView.setVisibility(View.GONE);
                clearTextView.setVisibility(View.GONE);

                locationIV.setVisibility(View.VISIBLE);
                backIV.setVisibility(View.VISIBLE);
                titleTextView.setText("自选位置");
            }
        });
        locatemyselfTextView = (TextView) findViewById(R.id.tv_locatemyself);
        locatemyselfTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locateuserImageView.setVisibility(View.GONE);
                locatetractorImageView.setVisibility(View.GONE);
                locatemyselfImageView.setVisibility(View.GONE);
                clearImageView.setVisibility(View.GONE);
                userLocateTextView.setVisibility(View.GONE);

                locatemyselfTextView.setVisibility(View.GONE);
                tractorLocateTextView.setVisibility(View.GONE);
                choosePositionLL.setVisibility(View.VISIBLE);
                locationIV.setVisibility(View.VISIBLE);
                titleTextView.setText("自选位置");
                backIV.setVisibility(View.VISIBLE);
            }
        });

        // The title bar back icon both leaves the screen and leaves point choosing mode.
        backIV = back;
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outside point choosing mode this finishes the activity. The UI reset below still
                // runs in both cases.
                if (choosePositionLL.getVisibility() != View.VISIBLE) {
                    finish();
                }
                choosePositionLL.setVisibility(View.GONE);
                confirmIB.setImageResource(R.drawable.ib_rotation_confirm);
                locationIV.setVisibility(View.GONE);
                locateuserImageView.setVisibility(View.VISIBLE);
                locatetractorImageView.setVisibility(View.VISIBLE);
                locatemyselfImageView.setVisibility(View.VISIBLE);
                clearImageView.setVisibility(View.VISIBLE);
                userLocateTextView.setVisibility(View.VISIBLE);
                locatemyselfTextView.setVisibility(View.VISIBLE);
                tractorLocateTextView.setVisibility(View.VISIBLE);
                clearTextView.setVisibility(View.VISIBLE);
                backIV.setVisibility(View.VISIBLE);
                titleTextView.setText(getResources().getString(R.string.rmap_modname));
            }
        });
        clearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing marks mode 4 and removes every overlay, including drawn plots, vehicle
                // markers and the chosen pin.
                setLocateMode(4);
                //地图上覆盖物清除
                clearOverlays();
            }
        });
        clearTextView = (TextView) findViewById(R.id.tv_clear);
        clearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLocateMode(4);
                clearOverlays();
            }
        });
        //对话框确定按钮
        confirmIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Overlays are cleared only for a tap that goes on to mark the new position.
                if (ClickThrottle.isClickTooFast("ib_confirm")) {
                    Toast.makeText(getApplicationContext(), "您的点击过快，请勿重复点击", Toast.LENGTH_SHORT).show();
                    return;
                } else if (mTextView.getText().toString().contains("请滑动地图")) {
                    Toast.makeText(getApplicationContext(), mTextView.getText().toString(), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    clearOverlays();
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_openmap_focuse_mark);
                    // Pins the current map centre and searches around it. currentPoint must
                    // already be set by a map settle.
                    LatLng choosePosition = new LatLng(currentPoint.latitude, currentPoint.longitude);
                    OverlayOptions markerOverlay = new MarkerOptions().position(choosePosition)
                            .anchor(0.5f, 0.2f).icon(bitmap);
                    mBaiduMap.addOverlay(markerOverlay);
                    searchPlotsNearby(currentPoint, searchRadius);

                    // Leaves point choosing mode, marks mode 3, and restores the bottom buttons
                    // and the title.
                    choosePositionLL.setVisibility(View.GONE);
                    confirmIB.setImageResource(R.drawable.ib_rotation_confirm);
                    locationIV.setVisibility(View.GONE);
                    //右下角模式判断
                    setLocateMode(3);
                    locateuserImageView.setVisibility(View.VISIBLE);
                    locatetractorImageView.setVisibility(View.VISIBLE);
                    locatemyselfImageView.setVisibility(View.VISIBLE);
                    clearImageView.setVisibility(View.VISIBLE);
                    userLocateTextView.setVisibility(View.VISIBLE);
                    locatemyselfTextView.setVisibility(View.VISIBLE);
                    tractorLocateTextView.setVisibility(View.VISIBLE);
                    clearTextView.setVisibility(View.VISIBLE);
                    titleTextView.setText(getResources().getString(R.string.rmap_modname));
                }
            }
        });
    }

    //图标选择更改
    public void setLocateMode(int x) {
        // Greys every icon and label, then highlights the one for x. Mode 0 or any value outside 1
        // to 4 leaves all of them grey.
        locateMode = x;
        locateuserImageView.setImageResource(R.drawable.locationuser_gray);
        locatetractorImageView.setImageResource(R.drawable.locationtractor_gray);
        locatemyselfImageView.setImageResource(R.drawable.locationmyself_gray);
        clearImageView.setImageResource(R.drawable.clear_gray);
        userLocateTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textgray));
        tractorLocateTextView.setTextColor(getResources().getColor(R.color.textgray));
        locatemyselfTextView.setTextColor(getResources().getColor(R.color.textgray));
        clearTextView.setTextColor(getResources().getColor(R.color.textgray));
        switch (x) {
            case 1:
                locateuserImageView.setImageResource(R.drawable.locationuser_green);
                userLocateTextView.setTextColor(ContextCompat.getColor(RotationMapActivity.this, R.color.weixingreen));
                break;
            case 2:
                locatetractorImageView.setImageResource(R.drawable.locationtractor_green);
                tractorLocateTextView.setTextColor(getResources().getColor(R.color.weixingreen));
                break;
            case 3:
                locatemyselfImageView.setImageResource(R.drawable.locationmyself_green);
                locatemyselfTextView.setTextColor(getResources().getColor(R.color.weixingreen));
                break;
            case 4:
                clearImageView.setImageResource(R.drawable.clear_green);
                clearTextView.setTextColor(getResources().getColor(R.color.weixingreen));
                break;
        }
    }

    private void initLocation() {
        // Turns on the location layer, then starts the client. Fixes go to myListener about once a
        // second in Baidu coordinates, so they match the map without conversion.
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
        mBaiduMap.setMyLocationEnabled(true);
        //定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        mLocClient.setLocOption(option);
        mLocClient.start();

        // The bottom button views are looked up here rather than in onCreate. setLocateMode and
        // the other handlers rely on this running first.
        locateuserImageView = (ImageView) findViewById(R.id.locateuserIV);
        userLocateTextView = (TextView) findViewById(R.id.tv_locateuser);
        userLocateLinearLayout = (LinearLayout) findViewById(R.id.userLocate);
        userLocateLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button uses a 20-second throttle interval; the other buttons use the
                // default interval.
                if (ClickThrottle.isClickTooFast("userlocate", 20000L)) {
                    return;
                } else {
                    clearOverlays();
                    setLocateMode(1);
                    // Asks for a fresh fix and flags it so the listener recentres on it.
                    locateRequested = true;
                    mLocClient.requestLocation();

                    // The search starts at once with the last stored fix, not the one just
                    // requested. Before any fix, both coordinates are 0.0.
                    searchPlotsNearby(new LatLng(latitude, longitude), searchRadius);
                }
            }
        });
        locatetractorImageView = (ImageView) findViewById(R.id.locatetractorIV);
        tractorLocateTextView = (TextView) findViewById(R.id.tv_locatetractor);
        tractorLocateLinearLayout = (LinearLayout) findViewById(R.id.tractorLocate);
        tractorLocateLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickThrottle.isClickTooFast("tractorLocate")) {
                    return;
                } else {
                    // A manager is created here, but clearOverlays sets it to null again. The
                    // vehicle load then recreates it in showVehicleOverlays when a name matches.
                    if (overlayManager == null)
                        overlayManager = new MarkerOverlayManager(mBaiduMap);

                    clearOverlays();
                    // loadVehicleList takes the owner id of the current user, so a user must be
                    // logged in.
                    loadVehicleList();
                    setLocateMode(2);
                }
            }
        });
    }

    private void initOrientation() {
        //传感器方向获取地图标记方向
        mOrientationSensor = new OrientationSensor(getApplicationContext());
        mOrientationSensor.setOrientationListener(new OrientationSensor.OrientationListener() {
            @Override
            public void onAzimuthChanged(float azimuth) {
                // Each azimuth change rebuilds the location data from the last stored fix, so the
                // heading updates between fixes, and reapplies the location configuration.
                mCurrentDirection = (int) azimuth;
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(mCurrentAccracy)
                        .direction(mCurrentDirection).latitude(latitude)
                        .longitude(longitude).build();
                mBaiduMap.setMyLocationData(locData);
                mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                        mCurrentMode, true, null));
            }
        });
    }

    //搜索地块
    public void searchPlotsNearby(LatLng myPosition, double range) {
        // The parameter shadows the fields of the same name. The search uses the given position,
        // not the last fix.
        double latitude = myPosition.latitude;
        double longitude = myPosition.longitude;

        String ownerId = LocalDataSetApp.getCurrentUser().getOwnerId();

        setProgressVisible(true);

        // Captures the current workType and owner id when the task starts. Changes after that do
        // not affect this search.
        nearbyPlotTask = new NearbyPlotTask(longitude, latitude, range, ownerId, workType);
        nearbyPlotTask.execute((Void) null);
    }

    public void clearOverlays() {
        // The manager is cleared and then dropped, so the next marker user has to create a fresh
        // one.
        if (overlayManager != null) {
            overlayManager.clearAll();
            overlayManager = null;
        }

        // Removes every overlay on the map, including plot polygons, pins and the highlighted
        // plot.
        mBaiduMap.clear();
    }

    //程序销毁
    @Override
    protected void onDestroy() {
        //停止定位服务
        mLocClient.stop();
        //关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // Location updates are stopped and the layer disabled before the map view is destroyed, so
        // no late fix reaches the map after it is destroyed.
        mMapView.onDestroy();
        if (geoCoder != null)
            geoCoder.destroy();
        // The overlay manager is reset when one is still held; after a clear it is already null.
        if (overlayManager != null) {
            overlayManager.reset();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the map view as the map SDK requires; onResume below does the same
        // for resume.
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

}
