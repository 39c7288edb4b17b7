/*
 * Shows the current user's vehicles on a Baidu map, with a side drawer listing them, a popup of
 * live details for a selected vehicle, the device's own location and heading, and a switchable
 * heat map. onCreate builds the map, overlays, location client, orientation sensor and map type
 * controls, then starts a worker thread. That thread posts message 0 to uiHandler every 60
 * seconds, and the handler starts a VehicleQueryTask on the main thread whenever the static
 * networkType says a network exists. The task's result feeds vehicleStates, onlineCardIds, the
 * markers and a new drawer adapter. Marker taps and drawer picks call showVehicleInfo, which
 * builds an info window that the reverse geocoder shows once the address arrives.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.valmetec.deepmonitor.Helpers.MarkerOverlayManager;
import cn.valmetec.deepmonitor.Helpers.NetworkUtils;
import cn.valmetec.deepmonitor.Helpers.OrientationSensor;
import cn.valmetec.deepmonitor.Models.GpsFix;
import cn.valmetec.deepmonitor.Models.LocalDataSetApp;
import cn.valmetec.deepmonitor.Models.OperationStats;
import cn.valmetec.deepmonitor.Models.VehicleInfo;
import cn.valmetec.deepmonitor.api.ServerApi;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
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
import com.baidu.mapapi.map.WeightedLatLng;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inner listeners, adapters and tasks read and write this activity's fields directly, so the
 * fields below form the state they share.
 */
public class VehicleMapActivity extends BaseActivity {

	/* Toolbar */
	private TextView totalCountText; // total vehicle number
	private TextView onlineCountText; // online vehicle number
	private TextView offlineCountText; // offline vehicle number

	/* left drawer */
	private LinearLayout leftDrawerLayout;
	private DrawerLayout drawerLayout; // drawer layout
	private ListView vehicleListView;
	/**
	 * A new adapter is built on every successful refresh; the drawer's item listener reads this
	 * field, so it always sees the latest rows.
	 */
	private VehicleListAdapter vehicleAdapter; // vehicle list adapter

	/* Map */
	MapView mapView = null;
	BaiduMap baiduMap = null;
	private InfoWindow infoWindow;
	private ZoomControlView zoomControlView;
	private ScaleView scaleBarView;

	/* Mappoint overlays */
	private MarkerOverlayManager markerOverlay;
	/**
	 * Created in initMap, so initMap must run before the heat map button can be used.
	 */
	private HeatMapOverlay heatmapOverlay;

	/* realtime info popup */
	private TextView timeText; // working start time
	/**
	 * These popup fields are rebound to a freshly inflated view on each showVehicleInfo call, and
	 * the geocode callback writes addressText, so it fills in the most recently built popup.
	 */
	private TextView vehicleIdText;
	private TextView toolNumberText;
	private TextView workDepthText;
	private TextView toolStateText;
	private TextView sensorStateText;
	private TextView onlineStateText;
	private TextView speedText;
	private TextView addressText;
	private TextView vehicleCardText;
	private TextView jobTypeText;
	private TextView workStateText;

	/* Map Type Controls */
	private Button locateUserButton; // the button to locate user self.
	private Button locateTractorButton; // the button to locate tractor
	private LayoutInflater layoutInflater;
	// location stuff
	private MyLocationConfiguration.LocationMode locationMode; // location mode
	private LocationClient locationClient; // get/update user's location
	private OrientationSensor orientationSensor; // get/update the device direction
	private int currentDirection;
	/**
	 * Last fix values, kept so the orientation listener can rebuild the location data when only
	 * the heading changes.
	 */
	private float locationAccuracy;
	private double locationLatitude;
	private double locationLongitude;

	// map type controls
	private View mapTypePopupView; // map type popup layout
	private ImageView satelliteImage; // satellite map type switch button
	private ImageView streetImage; // street map type switch button
	private ImageView hotImage;
	private Button mapTypeButton;

	// tenant's vehicle list
	private List<VehicleInfo> vehicleInfos;

	// marker display layer
	List<String> onlineCardIds = new ArrayList<String>(); // online vehicles
	/**
	 * Set only from a non-null query result; showVehicleInfo searches it by device id.
	 */
	List<OperationStats> vehicleStates; // the popup's marker states

	// repostiroy of vehicle info
	private ServerApi vehicleRepository;

	// network state receiver
	NetworkChangeReceiver networkReceiver;

	// auto refresh stuff
	boolean autoRefresh = false;
	/**
	 * Started once in onCreate and interrupted in onDestroy.
	 */
	private Thread refreshThread;
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * the worker thread can safely trigger refreshVehicles and its AsyncTask.
	 */
	private Handler uiHandler = new Handler() {
		// receive the refresh message and refreshe vehicle info from server
		@Override
		public void handleMessage(Message msg) {
			// Code 0 is the only one refreshRunnable sends.
			switch (msg.what) {
			case 0:
				refreshVehicles();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * the device's current network type, -1 when there is no network
	 */
	private static int networkType = -1;

	/**
	 * get the vehicle's card number from the vehicle's tdid
	 * 
	 * @param vmeId
	 *            vehicle's tdid
	 * @return the vehicle's card number
	 */
	private String getCardById(String vmeId) {
		// With no vehicle list there is nothing to match, so the card is null, as for an unknown
		// id.
		if (null == vehicleInfos || vehicleInfos.size() == 0) {
			return null;
		}

		VehicleInfo record = null;
		// Linear scan; the first vehicle whose vmeId matches wins and later duplicates are
		// ignored.
		for (VehicleInfo vh : vehicleInfos) {
			if (vh.getVmeId().equals(vmeId)) {
				record = vh;
				break;
			}
		}

		if (null == record) {
			return null;
		} else {
			return record.getVehicleCard();
		}
	}

	/**
	 * get the vehicle's tdid from vehicle's card number
	 * 
	 * @param vehCard
	 *            vehicle's card number
	 * @return vehicle's tdid
	 */
	private String getIdByCard(String vehCard) {
		// Same empty-list rule as getCardById: null when there is nothing to search.
		if (null == vehicleInfos || vehicleInfos.size() == 0) {
			return null;
		}

		// compare the vehCard with v.VehicleCard in vehicleInfo
		VehicleInfo record = null;
		// First matching card wins, so two vehicles sharing a card resolve to the earlier one's
		// id.
		for (VehicleInfo vh : vehicleInfos) {
			if (vh.getVehicleCard().equals(vehCard)) {
				record = vh;
				break;
			}
		}

		if (null == record) {
			return null;
		} else {
			return record.getVmeId();
		}
	}

	// One GeoCoder serves every address lookup; onDestroy destroys it.
	private GeoCoder decoder;

	/**
	 * get the geo address of a given location
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void reverseGeocode(double latitude, double longitude) {
		// Created lazily on first lookup and reused afterwards.
		if (decoder == null)
			decoder = GeoCoder.newInstance();
		decoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(
				latitude, longitude)));
		// Each call installs a fresh listener on the shared decoder; the address result is what
		// finally makes the info window appear.
		decoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			public void onGetGeoCodeResult(GeoCodeResult result) {
				return;
			}

			// Writes to addressText and shows infoWindow, both set by the showVehicleInfo call
			// that started this lookup.
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				addressText.setText(result.getAddress());
				baiduMap.showInfoWindow(infoWindow);
			}
		});
	}

	/**
	 * Called from uiHandler on the main thread, so the task is executed from the UI thread.
	 */
	private void refreshVehicles() {
		/**
		 * 判断网络类型不为无网络就去请求数据
		 */
		if (networkType != -1) {
			// The query is keyed by the current user's owner id; with networkType at -1 no request
			// is made at all.
			new VehicleQueryTask(LocalDataSetApp.getCurrentUser().getOwnerId())
					.execute((Void) null);
		}
	}

	/**
	 * Registered in onCreate for connectivity broadcasts and unregistered in onDestroy; its only
	 * job is to keep the static networkType current.
	 */
	class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			// A network counts only when one is active and available; anything else leaves
			// networkType at -1, which blocks refreshes and toasts.
			if (networkInfo != null && networkInfo.isAvailable()) {
				// 获取当前网络类型，如果为1表示wifi 0 代表3g
				networkType = networkInfo.getType();

			} else {

				// -1 is the value refreshVehicles, the locate button and the query task test for
				// "no network".
				networkType = -1;

			}
		}
	}

	/**
	 * apply the zoom control on map to the zoomControlView and scaleBarView
	 * 
	 * @param zoom
	 *            current zoom of the map
	 */
	private void applyZoomScale(float zoom) {
		// Both controls take whole levels, so a map zoom of 15.6 becomes 16 and 15.4 becomes 15.
		zoomControlView.updateZoomState(Math.round(zoom));
		scaleBarView.updateScale(Math.round(zoom));
	}

	/**
	 * 
	 * 注册定位服务
	 *
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes can arrive while the map is being torn down; with no map view there is nothing
			// to update.
			if (location == null || mapView == null) {
				return;
			}

			// The heading comes from the orientation sensor, so the marker keeps pointing the way
			// the device faces.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(currentDirection)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();

			// Stored so onAzimuthChanged can reissue the same position with a new heading.
			locationAccuracy = location.getRadius();
			locationLatitude = location.getLatitude();
			locationLongitude = location.getLongitude();

			baiduMap.setMyLocationData(locData);
			// Fixes arrive every second, so the camera is moved only on the first fix or right
			// after the locate button was pressed; both flags are cleared so later fixes leave the
			// view alone.
			if (firstFix || locateRequested) {
				firstFix = false;
				locateRequested = false;
				MapStatusUpdate update = MapStatusUpdateFactory
						.newLatLngZoom(new LatLng(location.getLatitude(),
								location.getLongitude()), 18f);
				baiduMap.animateMapStatus(update);
			}
		}
	}

	/**
	 * Created with the activity and registered with the location client in initLocateButtons.
	 */
	private MyLocationListener locationListener = new MyLocationListener();

	/**
	 * True until the first fix has centred the map.
	 */
	boolean firstFix = true;
	/**
	 * Set by the locate-user button and consumed by the next fix.
	 */
	boolean locateRequested = false;

	/**
	 * 
	 * initialize the orientation sensor that turns the user's location marker
	 * 
	 */
	private void initLocation() {
		// initialize orientation sensor
		orientationSensor = new OrientationSensor(this.getApplicationContext());
		// The sensor only runs between onStart and onStop, so heading updates stop while the
		// activity is hidden.
		orientationSensor
				.setOrientationListener(new OrientationSensor.OrientationListener() {
					@Override
					public void onAzimuthChanged(float azimuth) {
						// The cast truncates, so an azimuth of 123.9 becomes 123.
						currentDirection = (int) azimuth;

						// Rebuilt from the last stored fix so only the direction changes between
						// location updates.
						MyLocationData data = new MyLocationData.Builder()
								.accuracy(locationAccuracy)
								.direction(currentDirection)
								.latitude(locationLatitude)
								.longitude(locationLongitude).build();
						baiduMap.setMyLocationData(data);
						// The configuration is reapplied with direction shown on every heading
						// change.
						MyLocationConfiguration configuration = new MyLocationConfiguration(
								locationMode, true, null);
						baiduMap.setMyLocationConfigeration(configuration);
					}
				});
	}

	/**
	 * 
	 * 初始化用户位置和车位置图标
	 * 
	 */
	private void initLocateButtons() {

		// Needs baiduMap, so initMap must have run before this method.
		locateUserButton = (Button) findViewById(R.id.locate_user);
		locateTractorButton = (Button) findViewById(R.id.locate_tractor);

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// location of the device
		locationMode = MyLocationConfiguration.LocationMode.NORMAL;
		// NORMAL mode with direction enabled and no custom marker icon, so the map's default
		// location icon is used.
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				locationMode, true, null));
		baiduMap.setMyLocationEnabled(true);
		// Started here during onCreate; onStart restarts it only if onStop has stopped it.
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll coordinates match the Baidu map the fixes are drawn on.
		option.setCoorType("bd09ll");
		// Asks for a fix every 1000 ms; each one goes to locationListener.
		option.setScanSpan(1000);
		locationClient.setLocOption(option);
		// start location
		locationClient.start();

		// Selecting one locate button clears the other, so at most one appears selected.
		locateUserButton.setOnClickListener(new View.OnClickListener() {
			// locate user
			@Override
			public void onClick(View v) {

				locateTractorButton.setSelected(false);
				locateUserButton.setSelected(true);

				// The flag is set before the request so the fix that answers it recentres the map
				// at zoom 18.
				locateRequested = true;
				locationClient.requestLocation();

			}
		});

		// Chooses by how many cards the last query collected: none shows a toast, one zooms to
		// that marker, more opens the drawer to pick from.
		locateTractorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				locateTractorButton.setSelected(true);
				locateUserButton.setSelected(false);

				// onlineCardIds holds one entry per vehicle the last query returned, online or
				// not, and is cleared when a query returns null.
				if (onlineCardIds.size() <= 0) {
					if (networkType != -1) {

						// The toast is shown only when a network exists, since without one no
						// query could have run.
						Toast.makeText(getApplicationContext(),
								"暂时未请求到在线车辆信息,请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				} else if (onlineCardIds.size() == 1) {// 只有 一个机手

					// Bounds are looked up by the card text the marker was shown with; with no
					// such marker nothing moves.
					LatLngBounds bounds = markerOverlay
							.getBoundsByText(onlineCardIds.get(0));
					if (null != bounds) {
						MapStatusUpdate status = MapStatusUpdateFactory
								.newLatLngBounds(bounds);
						baiduMap.animateMapStatus(status);
					}
				} else if (onlineCardIds.size() > 1) {
					// With several vehicles the drawer list lets the user choose which one to
					// show.
					drawerLayout.openDrawer(leftDrawerLayout);
				}
			}
		});

		// 在地图上点空白地方，info消失
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				// Taps on points of interest are not handled here.
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng) {
				// A tap on empty map closes any vehicle popup.
				baiduMap.hideInfoWindow();
			}
		});
	}

	/**
	 * init map type controls
	 */
	private void initMapTypeControls() {
		// The popup content below is inflated once and reused by every popup window opened from
		// this button.
		mapTypeButton = (Button) findViewById(R.id.maptypeset);

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A single inflated view is shared, so the image selections set here persist between
		// openings.
		mapTypePopupView = layoutInflater.inflate(R.layout.popup_maptype2, null);
		satelliteImage = (ImageView) mapTypePopupView
				.findViewById(R.id.maptype_sate);
		streetImage = (ImageView) mapTypePopupView
				.findViewById(R.id.maptype_street);
		hotImage = (ImageView) mapTypePopupView.findViewById(R.id.maptype_hot);

		// Each map type button sets the map and marks itself as the selected one, clearing the
		// other.
		satelliteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				satelliteImage.setSelected(true);
				streetImage.setSelected(false);
			}
		});

		streetImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				streetImage.setSelected(true);
				satelliteImage.setSelected(false);
			}
		});

		// add the heatmap button click event
		hotImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// heatmap button switch the heatmaplayer's dispaly state
				if (hotImage.isSelected()) {
					heatmapOverlay.clearHeatMap();
					hotImage.setSelected(false);
				} else {
					// reuse the cached heatmap data unless it is from another day
					Date current = Calendar.getInstance().getTime();
					// The whole dates are compared. When a cached set is reused, it is redrawn
					// without a server call.
					if (HeatMapOverlay.points == null
							|| !DateUtils.formatDate(current).equals(
									DateUtils.formatDate(HeatMapOverlay.lastUpdated))) {
						// The task stores fresh points and today's date on the overlay once
						// loaded, so later taps the same day reuse them.
						new HeatmapLoadTask().execute();
					} else {
						heatmapOverlay
								.showHeatMap(HeatMapOverlay.weightedPoints);
					}

					// Marked selected at once, before an asynchronous load has finished drawing.
					hotImage.setSelected(true);
				}
			}
		});

		mapTypeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new window is created on every tap, wrapping the same shared view.
				PopupWindow popupWindow = new PopupWindow(mapTypePopupView,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Focusable and outside-touchable with a background set, so a tap outside closes
				// the window.
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow
						.setAnimationStyle(R.style.anim_popup_dropdown);

				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				popupWindow.update();

				// The selection is resynced from the map's actual type each time the popup opens.
				if (baiduMap.getMapType() == BaiduMap.MAP_TYPE_NORMAL) {
					streetImage.setSelected(true);
					satelliteImage.setSelected(false);
				} else {
					satelliteImage.setSelected(true);
					streetImage.setSelected(false);
				}

				int[] location = new int[2];
				mapTypeButton.getLocationOnScreen(location);
				Rect anchor = new Rect(location[0], location[1],
						location[0] + mapTypeButton.getWidth(),
						location[1] + mapTypeButton.getHeight());

				// The popup is measured first so its width is known before positioning it.
				mapTypePopupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				int measuredWidth = mapTypePopupView.getMeasuredWidth();
				// NO_GRAVITY makes x and y screen offsets. The popup's right edge lines up with the
				// button's right edge, just below it. With the button's right at 1000 and a popup
				// 300 wide, x is 700.
				popupWindow.showAtLocation(mapTypeButton, Gravity.NO_GRAVITY,
						anchor.right - measuredWidth, anchor.bottom);
			}
		});
	}

	/**
	 * initialize baidu map
	 */
	private void initMap() {
		// Must run before markerOverlay, initLocateButtons and initMapTypeControls, which all use
		// baiduMap.
		mapView = (MapView) findViewById(R.id.bMapView);
		baiduMap = mapView.getMap();
		// 设置地图类型
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		// 设置缩放控件
		zoomControlView = (ZoomControlView) findViewById(R.id.ZoomControlView);
		zoomControlView.setMapView(mapView);
		mapView.showZoomControls(true);
		// Applied right after the zoom controls are shown, changing the map view's child views.
		mapView.removeViewAt(1);
		mapView.showScaleControl(false);

		// 设置比例尺显示
		scaleBarView = (ScaleView) findViewById(R.id.scaleView);
		// The custom scale bar replaces the map's own scale control hidden above.
		scaleBarView.setMapView(mapView);

		// 设置地图缩放级别
		baiduMap.setMaxAndMinZoomLevel(20, 3);
		// 设置地图的icon被点击事件
		BaiduMap.OnMarkerClickListener listener = new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// The marker's title is taken as the device id that showVehicleInfo matches
				// against vehicleStates.
				LatLng ll = marker.getPosition();
				String id = marker.getTitle();
				// 获取车的信息
				showVehicleInfo(ll, id);
				return false;
			}

		};
		// 添加地图点的点击事件
		baiduMap.setOnMarkerClickListener(listener);

		// set map status change listener
		BaiduMap.OnMapStatusChangeListener mapListener = new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {

			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				// The zoom and scale controls update when a pan or zoom ends, not while it runs.
				applyZoomScale(mapStatus.zoom);
			}
		};

		baiduMap.setOnMapStatusChangeListener(mapListener);

		BaiduMap.OnMapLoadedCallback mapLoadedListener = new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// Brings the controls in line with the starting zoom once the map has loaded.
				MapStatus status = baiduMap.getMapStatus();
				applyZoomScale(status.zoom);
				baiduMap.getUiSettings().setCompassEnabled(true);
			}
		};

		baiduMap.setOnMapLoadedCallback(mapLoadedListener);

		// initialize the heatmap overlay
		heatmapOverlay = new HeatMapOverlay(baiduMap);
	}

	/** 设置车辆的信息 */
	protected void showVehicleInfo(LatLng ll, String id) {
		/******************************视图的绑定********************************************/
		// 获取到树上面的视图
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.realtimeinfo, null);

		// These fields point at the new view from now on, which is what the geocode callback
		// relies on.
		timeText = (TextView) view.findViewById(R.id.tv_time1);
		vehicleIdText = (TextView) view.findViewById(R.id.tv_vehicleID1);
		toolNumberText = (TextView) view.findViewById(R.id.tv_toolnumber1);
		workDepthText = (TextView) view.findViewById(R.id.tv_workdeep1);
		toolStateText = (TextView) view.findViewById(R.id.tv_toolstate1);
		sensorStateText = (TextView) view.findViewById(R.id.tv_sensorstate1);
		onlineStateText = (TextView) view.findViewById(R.id.tv_online);
		speedText = (TextView) view.findViewById(R.id.tv_speed);
		addressText = (TextView) view.findViewById(R.id.tv_address);
		vehicleCardText = (TextView) view.findViewById(R.id.tv_vehicleCard);
		jobTypeText = (TextView) view.findViewById(R.id.tv_jobType);
		workStateText = (TextView) view.findViewById(R.id.tv_workState);

		// 遍历stateList 里面和id相同的id所对应的数据
		for (int i = 0; i < vehicleStates.size(); i++) {

			// Only the first state whose device id matches is shown; with no match no popup
			// appears.
			if (id.equals(vehicleStates.get(i).getDeviceId())) {

				/*******************************
				 * 将数据显示到气泡布局上textView
				 *********************************/
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// workDepth is in tenths of a centimetre (235 shows as 23.5厘米), and speed is in
				// km/h. A value of 1 in toolState means the tool is lowered, in workState that the
				// vehicle is working, and in sensorState that the sensor is connected.
				String timeS = ("作业时间：" + formatter
						.format(vehicleStates.get(i).getGpsTime()) + " ");

				// The header text is only built here and later bound to the views.
				String vmeS = ("主机编号：" + vehicleStates.get(i).getDeviceId()
						.toString() + " ");

				String vheS = ("农机编号：" + getCardById(vehicleStates.get(i)
						.getDeviceId()));
				String toolS = ("机具型号：" + vehicleStates.get(i).getToolModel()
						.toString() + " ");
				String deepS = ("作业深度：" + String.format("%.1f", vehicleStates
						.get(i).getWorkDepth().doubleValue() / 10.0) + "厘米 ");
				String speedS = ("速        度：" + String.format("%.1f", vehicleStates
						.get(i).getSpeed()) + " 公里/小时");
				String onlineS;
				if (vehicleStates.get(i).isOnline()) {
					onlineS = ("网络状态：" + "在线 ");
				} else {
					onlineS = ("在线状态：" + "离线 ");
				}

				String toolStateS;
				if (vehicleStates.get(i).getToolState() == 1) {
					toolStateS = ("机具状态：" + "机具落下 ");
				} else {
					toolStateS = ("机具状态：" + "机具升起 ");
				}

				String workStateS;
				if (vehicleStates.get(i).getWorkState() == 1) {
					workStateS = ("工作状态：" + "工作");
				} else {
					workStateS = ("工作状态：" + "空闲");
				}

				String sensorStatus;
				if (vehicleStates.get(i).getSensorState() == 1) {
					sensorStatus = ("传  感  器：" + "正常连接 ");
				} else {
					sensorStatus = ("传  感  器：" + "未连接 ");
				}

				// 绑定视图的值和颜色
				vehicleCardText.setText(vheS);

				timeText.setText(timeS);
				vehicleIdText.setText(vmeS);
				toolNumberText.setText(toolS);
				workDepthText.setText(deepS);
				toolStateText.setText(toolStateS);
				sensorStateText.setText(sensorStatus);
				onlineStateText.setText(onlineS);
				speedText.setText(speedS);
				workStateText.setText(workStateS);

				// A null position means the caller came from the drawer, so the vehicle's own
				// reported coordinates are used.
				LatLng wll = ll;
				if (ll == null) {
					wll = new LatLng(vehicleStates.get(i).getLatitude(),
							vehicleStates.get(i).getLongitude());
				}

				// The window is placed with a y offset of -60 relative to the point.
				infoWindow = new InfoWindow(view, wll, -60);

				// The window is not shown here; the reverse geocode callback shows it once the
				// address is filled in.
				reverseGeocode(vehicleStates.get(i).getLatitude(),
						vehicleStates.get(i).getLongitude());

				// Stops after the first match so later states with the same id are ignored.
				return;
			}
		}
	}

	/** onCreate */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The Baidu SDK is initialised before setContentView, because the layout contains the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_vehicle_map);

		// The drawer views are looked up before any query, since a query result fills
		// vehicleListView.
		vehicleListView = (ListView) findViewById(R.id.left_drawer_list);
		leftDrawerLayout = (LinearLayout) findViewById(R.id.left_drawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);

		/* Header */
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.vmap_modname); // map
		// The three counts stay empty until the first query builds an adapter.
		totalCountText = (TextView) findViewById(R.id.vehicle_num);
		onlineCountText = (TextView) findViewById(R.id.online_num);
		offlineCountText = (TextView) findViewById(R.id.offline_num);

		((ImageView) findViewById(R.id.title_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The back arrow simply closes the activity.
						finish();
					}
				});

		/* Data */
		vehicleInfos = LocalDataSetApp.getCurrentUser().getVehicles();

		/* Controls and interactions */
		// initionlize map
		initMap();

		// initialize the display layer which display the drop location of the
		// marker
		markerOverlay = new MarkerOverlayManager(baiduMap);
		// initialize the server api
		vehicleRepository = new ServerApi();
		// initialize the location button
		initLocateButtons();

		// initialize location stuff
		initLocation();
		// initialize map type controls
		initMapTypeControls();

		// initialize the auto refresh

		if (null == refreshThread) {
			// The thread sends its first message at once, so the first query runs as soon as the
			// main thread handles it, after onCreate returns and networkType is set below.
			refreshThread = new Thread(refreshRunnable);
			refreshThread.start();
		}
		/**
		 * 注册网络状态广播
		 */
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		networkReceiver = new NetworkChangeReceiver();
		// The receiver keeps networkType current from now on; the line below seeds it in case no
		// broadcast arrives.
		registerReceiver(networkReceiver, filter);

		// NetworkUtils answers 0 for no network, 1 for wifi and 2 for mobile; here -1 means none.
		int netType = NetworkUtils.getNetworkType(getApplicationContext());
		// For example, NetworkUtils returning 1 sets ConnectivityManager.TYPE_WIFI, and 0 sets -1
		// so refreshes are skipped.
		networkType = netType == 0 ? -1 : (netType == 1 ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE);
	}

	// 发送车辆刷新的时间间隔
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// A message is sent before each sleep, so refreshes happen immediately and then every
			// 60 seconds.
			while (!Thread.currentThread().isInterrupted()) {
				try {
					Message message = new Message();
					message.what = 0;
					uiHandler.sendMessage(message);
					Thread.sleep(60000); // auto refresh interval
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt during sleep clears the interrupted flag, so without this break
					// the loop test would pass and the thread would keep running.
					break;
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the worker thread; its sleep throws and the loop exits.
		refreshThread.interrupt();
		// A queued refresh is dropped, and a query that ends later leaves its result unused, as
		// does a heat map load.
		uiHandler.removeMessages(0);
		if (decoder != null)
			decoder.destroy();
		// Stops location updates before the map view is destroyed.
		locationClient.stop();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		// Clears the marker overlay's state.
		markerOverlay.reset();
		super.onDestroy();
		// Undoes the registration made in onCreate.
		unregisterReceiver(networkReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onStart() {
		// Location display and updates resume each time the activity becomes visible, pairing with
		// onStop.
		baiduMap.setMyLocationEnabled(true);
		// The client was already started in onCreate, so only a restart after onStop does real
		// work here.
		if (!locationClient.isStarted()) {
			locationClient.start();
		}
		// The sensor is started here and stopped in onStop.
		orientationSensor.start();
		super.onStart();
	}

	@Override
	protected void onStop() {
		baiduMap.setMyLocationEnabled(false);
		locationClient.stop();
		orientationSensor.stop();
		super.onStop();
	}

	/**
	 * Drawer rows built from the query result; building it also fills the three toolbar counts.
	 */
	public class VehicleListAdapter extends BaseAdapter {
		private class ViewHolder {
			TextView cardText;
			TextView numText;
			TextView stateText;
			ImageView stateImage;
			ImageView jobImage;
		}

		/**
		 * Rows are string maps with vehicleCard, vehicleNum, stateLine and jobType keys.
		 */
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

		public VehicleListAdapter(List<Map<String, String>> data) {
			// The total is the number of input rows, online and offline together.
			totalCountText.setText("" + data.size());

			List<Map<String, String>> onlineRows = new ArrayList<Map<String, String>>();
			List<Map<String, String>> offlineRows = new ArrayList<Map<String, String>>();

			for (int i = 0; i < data.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				// Only the exact text 在线 counts as online; every other state goes to the offline
				// group.
				if (data.get(i).get("stateLine").equals("在线")) {
					map.put("vehicleCard", data.get(i).get("vehicleCard"));
					map.put("vehicleNum", data.get(i).get("vehicleNum"));
					map.put("stateLine", data.get(i).get("stateLine"));
					map.put("jobType", data.get(i).get("jobType"));

					onlineRows.add(map);
				} else {
					map.put("vehicleCard", data.get(i).get("vehicleCard"));
					map.put("vehicleNum", data.get(i).get("vehicleNum"));
					map.put("stateLine", data.get(i).get("stateLine"));
					map.put("jobType", data.get(i).get("jobType"));

					offlineRows.add(map);
				}
			}

			// Counts are taken before the lists are joined, so they reflect each group alone.
			onlineCountText.setText("" + onlineRows.size());
			offlineCountText.setText("" + offlineRows.size());

			// Online rows come first, then offline, each in input order: input [offline A, online
			// B, offline C] gives [B, A, C] with counts 1 and 2.
			onlineRows.addAll(offlineRows);
			rows = onlineRows;
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int i) {
			return rows.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the item id.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the tag, so lookups happen only when a row
			// view is first inflated.
			if (view == null) {
				holder = new ViewHolder();
				view = layoutInflater.inflate(R.layout.vehicle_dynamic_template,
						viewGroup, false);

				holder.cardText = (TextView) view
						.findViewById(R.id.vehicleCard);
				holder.numText = (TextView) view.findViewById(R.id.vehicleNum);
				holder.stateText = (TextView) view
						.findViewById(R.id.stateLine);
				holder.stateImage = (ImageView) view
						.findViewById(R.id.imgStateLine);
				holder.jobImage = (ImageView) view
						.findViewById(R.id.iv_jobType);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.cardText.setText(rows.get(i).get("vehicleCard"));
			holder.numText.setText(rows.get(i).get("vehicleNum"));

			String stateLine = rows.get(i).get("stateLine");
			holder.stateText.setText(stateLine);

			// Only exactly 离线 gets the grey offline look; any other text gets the online icon.
			if (stateLine.equals("离线")) {
				holder.stateImage.setImageResource(R.drawable.red_offline);
				holder.stateText.setTextColor(Color.rgb(150, 150, 150));

			} else {
				holder.stateImage.setImageResource(R.drawable.green_online);
				holder.stateText.setTextColor(Color.rgb(0, 0, 0));
			}

			return view;
		}
	}

	/**
	 * Fetches every vehicle's latest state on a background thread and applies it to markers, lists
	 * and counts on the main thread.
	 */
	private class VehicleQueryTask extends
			AsyncTask<Void, Void, List<OperationStats>> {
		private String ownerId;

		public VehicleQueryTask(String ownerId) {
			this.ownerId = ownerId;
		}

		/**
		 * Runs on the background thread from doInBackground.
		 */
		protected List<OperationStats> queryVehicles(Void... params) {
			return vehicleRepository.getVehiclesPosition(ownerId);
		}

		protected void applyVehicles(List<OperationStats> vehicles) {
			super.onPostExecute(vehicles);

			// A null result empties onlineCardIds but leaves vehicleStates, markers and the drawer
			// as they were.
			if (null == vehicles) {
				onlineCardIds.clear();
				if (networkType != -1) {
					Toast.makeText(getApplicationContext(), "当前没有车辆在线,请稍后再进行请求！",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Replaced wholesale, so showVehicleInfo always searches the latest query's
				// states.
				vehicleStates = vehicles;

				onlineCardIds.clear();

				// Every returned vehicle's card is recorded, but markers are drawn only for
				// vehicles whose id maps to a known card.
				for (OperationStats v : vehicles) {
					String vehicleCard = getCardById(v.getDeviceId());
					onlineCardIds.add(vehicleCard);
					LatLng ll = new LatLng(v.getLatitude(), v
							.getLongitude());
					if (vehicleCard != null) {
						markerOverlay.showMarker(ll, v.getDeviceId(),
								vehicleCard, v.isOnline(), v.getDirection().doubleValue());
					}
				}

				// update toolbar panel
				// update drawerLayout
				List<Map<String, String>> vehicleList = new ArrayList<Map<String, String>>();

				// One drawer row per vehicle in the user's own list, defaulting to offline with an
				// empty jobType when no state matches.
				for (int i = 0; i < vehicleInfos.size(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("vehicleCard", vehicleInfos.get(i).getVehicleCard());
					map.put("vehicleNum", vehicleInfos.get(i).getVehicleNum());

					String stateLine = "离线";
					String jobType = "";
					// The first state whose device id equals the vehicle's vmeId decides the row.
					for (OperationStats v : vehicles) {
						if (v.getDeviceId().equals(
								vehicleInfos.get(i).getVmeId())) {
							if (v.isOnline()) {
								stateLine = "在线";
							} else {
								stateLine = "离线";
							}
							// jobType holds the state's duration in seconds as text.
							jobType = String.valueOf(v.getDurationSeconds());
							break;
						}
					}
					map.put("stateLine", stateLine);
					map.put("jobType", jobType);

					vehicleList.add(map);
				}

				// The new adapter also rewrites the toolbar counts from these rows.
				vehicleAdapter = new VehicleListAdapter(vehicleList);
				vehicleListView.setAdapter(vehicleAdapter);

				// add list view event
				vehicleListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							// Installed again on each refresh; it reads vehicleAdapter, so it uses
							// the rows just built.
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								String vehCard;
								@SuppressWarnings("rawtypes")
								Map item = (Map) VehicleMapActivity.this.vehicleAdapter
										.getItem(position);
								// The card is the key shared by the marker overlay and the vehicle
								// list.
								vehCard = item.get("vehicleCard").toString();

								drawerLayout.closeDrawer(leftDrawerLayout);

								// A vehicle with no marker has no bounds, so only a toast is
								// shown.
								LatLngBounds bounds = markerOverlay
										.getBoundsByText(vehCard);
								if (null != bounds) {
									MapStatusUpdate status = MapStatusUpdateFactory
											.newLatLngBounds(bounds);
									baiduMap.animateMapStatus(status);
									// get id from vehCard (tdid)
									showVehicleInfo(null,
											getIdByCard(vehCard));
								} else {
									Toast.makeText(getApplication(),
											"该农机没有位置记录！", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
			}
		}

		@Override
		protected List<OperationStats> doInBackground(Void... params) {
			return queryVehicles(params);
		}

		@Override
		protected void onPostExecute(List<OperationStats> operationStats) {
			// Results arriving after the activity is destroyed are dropped so no destroyed view or
			// map is touched.
			if (isDestroyed())
				return;
			applyVehicles(operationStats);
		}
	};

	/**
	 * 
	 * read the heatmap points from server async
	 */
	private class HeatmapLoadTask extends
			AsyncTask<Void, Void, List<GpsFix>> {
		/**
		 * These fields are captured in the constructor on the main thread, so the background work
		 * needs no activity fields.
		 */
		private BaiduMap baiduMap;
		private String ownerId;
		private HeatMapOverlay heatmap;

		/**
		 * Captures the map, owner id and overlay on the UI thread. The owner id is the same key as
		 * the vehicle query's.
		 */
		public HeatmapLoadTask() {
			baiduMap = VehicleMapActivity.this.baiduMap;
			ownerId = LocalDataSetApp.getCurrentUser().getOwnerId();
			heatmap = heatmapOverlay;
		}

		protected List<GpsFix> queryHeatmapPoints(Void... params) {
			// A fresh ServerApi is made for each load rather than the shared vehicleRepository.
			return new ServerApi().getHotPosition(ownerId);
		}

		protected void applyHeatmap(List<GpsFix> result) {
			List<WeightedLatLng> weightedPoints = HeatMapOverlay
					.toWeightedPoints(result);
			// The points are drawn on the overlay captured at construction.
			heatmap.showHeatMap(weightedPoints);
			// update the current heatmap data
			HeatMapOverlay.lastUpdated = Calendar.getInstance().getTime();
			HeatMapOverlay.weightedPoints = weightedPoints;
		}

		@Override
		protected List<GpsFix> doInBackground(Void... params) {
			return queryHeatmapPoints(params);
		}

		@Override
		protected void onPostExecute(List<GpsFix> result) {
			// Same rule as the vehicle query: nothing is drawn after the activity is destroyed.
			if (isDestroyed())
				return;
			applyHeatmap(result);
		}
	};
}
