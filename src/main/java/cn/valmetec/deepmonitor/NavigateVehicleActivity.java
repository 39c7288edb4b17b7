/*
 * Lists the current owner's vehicles and navigates to the one tapped. onCreate prepares an SD-card
 * folder and starts the Baidu navigation SDK, asking first for storage and location permissions on
 * Android M and later. It then loads vehicle positions on a background task, and each row shows
 * online state, formatted card and reverse-geocoded address. When the SDK is initialised, a tap
 * plans a route from the last known location, or a fixed point, and opens BNDemoGuideActivity
 * unless one is already in the shared static activities list. Otherwise the trip is handed to the
 * Baidu Map app.
 */
package cn.valmetec.deepmonitor;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valmetec.deepmonitor.Helpers.GpsConverter;
import cn.valmetec.deepmonitor.Helpers.NaviSessionHelper;
import cn.valmetec.deepmonitor.Models.LocalDataSetApp;
import cn.valmetec.deepmonitor.Models.OperationStats;
import cn.valmetec.deepmonitor.api.ServerApi;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.navisdk.adapter.BNOuterLogUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.navisdk.adapter.PackageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NavigateVehicleActivity extends BaseActivity {

  /**
   * Shared with BNDemoGuideActivity: each screen adds itself in onCreate and removes itself in
   * onDestroy. RoutePlanCallback scans this list by class name to avoid stacking a second guidance
   * screen.
   */
  public static List<Activity> activities = new LinkedList<>();

  /**
   * Both entries must be granted for hasStoragePermissions to pass; they are requested together
   * with request code 1.
   */
  private static final String[] storagePermissions = new String[]{
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.ACCESS_FINE_LOCATION,
  };

  /**
   * Requested with code 2 from launchNavigation. onRequestPermissionsResult acts only on code 1,
   * so a grant here does not resume the launch and the user must tap again.
   */
  private static final String[] phonePermissions = new String[]{
      Manifest.permission.READ_PHONE_STATE
  };

  @Bind(R.id.lv_vehicle_list)
  ListView lv_vehicle_list;

  @Bind(R.id.titleBar)
  TitleLayout titleBar;

  Context appContext;

  private String sdcardPath = null;
  String sdcardDir = null;
  /**
   * Set only by SdkInitListener.initSuccess; it decides whether a tap uses in-app guidance or the
   * map app.
   */
  boolean sdkInitialized = false;

  List<OperationStats> vehicles;

  ProgressDialog progressDialog;

  BaiduNaviManager.NavEventListener navEventListener = new NaviEventCallback(this);

  private Location findLastLocation() {
    // Only enabled providers count. GPS is preferred; without it the network provider is used, and
    // with neither the method returns null. For example, enabled providers [network, passive] give
    // the network fix. [gps] with no cached GPS fix gives null, because the network fallback needs
    // the network provider to be enabled.
    try {
      LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
      List<String> providers = locationManager.getProviders(true);
      String preferedProvider = LocationManager.GPS_PROVIDER;
      if (!providers.contains(preferedProvider)) {
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
          preferedProvider = LocationManager.NETWORK_PROVIDER;
        } else {
          return null;
        }
      }

      Location lastLocation = locationManager.getLastKnownLocation(preferedProvider);
      if (lastLocation == null) {
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
          lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
      }

      return lastLocation;
    } catch (SecurityException ex) {
      return null;
    }
  }

  final void launchNavigation(LatLng destCoord, String destTitle) {
    if (!sdkInitialized) {
      Toast.makeText(appContext, "还未初始化!", Toast.LENGTH_SHORT).show();
      return;
    }
    // On M and later, a missing phone permission is requested the first time and that launch is
    // dropped. On later taps a toast is shown and the launch goes ahead without the permission.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!hasPhonePermission()) {
        if (!permissionRequested) {
          permissionRequested = true;
          requestPermissions(phonePermissions, 2);
          return;
        } else {
          Toast.makeText(appContext, "没有完备的权限!", Toast.LENGTH_SHORT).show();
        }
      }
    }
    // Fixed start point used when no last location is known. A device fix goes through
    // GpsConverter, and both nodes below are declared BD09LL.
    LatLng currentCoord = new LatLng(39.915160800132085, 116.40386525193937);
    Location loc = findLastLocation();
    if (loc != null) {
      currentCoord = GpsConverter.convertToBaidu(new LatLng(loc.getLatitude(), loc.getLongitude()));
    }
    // BNRoutePlanNode takes longitude before latitude, the reverse of LatLng's order.
    BNRoutePlanNode sNode = new BNRoutePlanNode(
        currentCoord.longitude, currentCoord.latitude,
        null, null,
        BNRoutePlanNode.CoordinateType.BD09LL
    );
    BNRoutePlanNode eNode = new BNRoutePlanNode(
        destCoord.longitude, destCoord.latitude,
        destTitle, null,
        BNRoutePlanNode.CoordinateType.BD09LL
    );
    List<BNRoutePlanNode> nodeList = new ArrayList<>();
    nodeList.add(sNode);
    nodeList.add(eNode);
    // The start node is handed to RoutePlanCallback, which passes it to the guidance screen, so
    // that screen's custom marker sits at the start point.
    BaiduNaviManager.getInstance().launchNavigator(
        this, nodeList,
        1,
        true,
        new RoutePlanCallback(sNode),
        navEventListener
    );
  }

  /**
   * Once set, launchNavigation stops requesting the phone permission and only warns.
   */
  private boolean permissionRequested = false;

  private boolean hasStoragePermissions() {
    // Combines the grant state of every entry with AND, each checked through PackageManager for
    // this package.
    boolean ret = true;
    PackageManager packageManager = getPackageManager();
    for (String permission : storagePermissions) {
      int permissionResult = packageManager.checkPermission(
          permission, getPackageName()
      );
      ret = ret && permissionResult == PackageManager.PERMISSION_GRANTED;
    }
    return ret;
  }

  private boolean hasPhonePermission() {
    boolean ret = true;
    PackageManager packageManager = getPackageManager();
    for (String permission : phonePermissions) {
      int permissionResult = packageManager.checkPermission(
          permission, getPackageName()
      );
      ret = ret && permissionResult == PackageManager.PERMISSION_GRANTED;
    }
    return ret;
  }

  private boolean prepareSdcardDir() {
    boolean ok = true;
    sdcardPath = PackageUtil.getSdcardDir();
    // With no SD-card path the method fails, and onCreate then skips SDK initialisation, so taps
    // fall back to the map app.
    if (sdcardPath == null) {
      return false;
    }
    final String AppFolder = "AMTIOTBNSDK";
    String AppFolderPath = sdcardPath
        + File.separator + AppFolder;
    File f = new File(AppFolderPath);
    // An existing folder counts as success. mkdir creates only the last path element, so it fails
    // if the SD-card path itself is missing.
    if (!f.exists()) {
      try {
        ok = f.mkdir();
      } catch (Exception ex) {
        ok = false;
        ex.printStackTrace();
      }
    }
    return ok;
  }

  /**
   * On Android M and later, missing permissions are requested with code 1 and the SDK is not
   * initialised by this call; onRequestPermissionsResult initialises it once they are granted.
   */
  private void initNavSdk() {
    if (Build.VERSION.SDK_INT
        >= Build.VERSION_CODES.M) {
      if (!hasStoragePermissions()) {
        requestPermissions(
            storagePermissions,
            1);
        return;
      }
    }
    // sdcardPath comes from prepareSdcardDir, which onCreate runs first, and the folder name
    // matches the one created there.
    BaiduNaviManager.getInstance().init(
        this,
        sdcardPath,
        "AMTIOTBNSDK",
        new SdkInitListener(this),
        null
    );
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Re-checks the actual grant state rather than grantResults. If anything is still denied, the
    // SDK stays uninitialised.
    if (requestCode == 1 && hasStoragePermissions()) {
      initNavSdk();
    }
  }

  final void configureNaviSettings() {
    BNaviSettingManager.setShowTotalRoadConditionBar(1);
    BNaviSettingManager.setVoiceMode(1);
    BNaviSettingManager.setRealRoadCondition(1);
    // Guidance does not quit automatically when the destination is reached.
    BNaviSettingManager.setIsAutoQuitWhenArrived(false);
    Bundle bundle = new Bundle();
    bundle.putString("tts_app_id", "YOUR_TTS_APP_ID");
    BNaviSettingManager.setNaviSdkParam(bundle);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activities.add(this);
    setContentView(R.layout.activity_navigate_vehicle);
    // Must follow setContentView, because binding looks the views up in the inflated layout;
    // titleBar can be used only after it.
    ButterKnife.bind(this);

    appContext = getApplicationContext();
    titleBar.setTitle(getString(R.string.tractorNv_modname));

    BNOuterLogUtil.setLogSwitcher(true);
    // If the folder cannot be prepared, initialisation is skipped and sdkInitialized stays false.
    if (prepareSdcardDir()) {
      if (!sdkInitialized) {
        initNavSdk();
      }
    }

    // Matches the BD09LL type declared on the route nodes and on the converted device location.
    SDKInitializer.setCoordType(CoordType.BD09LL);
    // The current user's owner id selects which vehicles are loaded.
    new LoadVehiclesTask(LocalDataSetApp.getCurrentUser().getOwnerId()).execute();
  }

  @Override
  protected void onDestroy() {
    activities.remove(this);
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    // Dismisses the dialog, if one has been set, whenever the screen returns to the foreground.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    super.onResume();
  }

  public void openMapNavigation(LatLng destCoord, String destTitle) {
    // Same fixed start point as launchNavigation at lower precision, replaced by the converted
    // last known location when one exists.
    LatLng currentCoord = new LatLng(39.9151608, 116.40386525);
    Location loc = findLastLocation();
    if (loc != null) {
      currentCoord = GpsConverter.convertToBaidu(new LatLng(loc.getLatitude(), loc.getLongitude()));
    }

    NaviParaOption para = new NaviParaOption()
        .startPoint(currentCoord).endPoint(destCoord);
    // If the map app cannot navigate, the exception is printed and the user is told so.
    try {
      BaiduMapNavigation.openBaiduMapNavi(para, this);
    } catch (BaiduMapAppNotSupportNaviException e) {
      e.printStackTrace();
      Toast.makeText(appContext, "百度地图未安装或不支持导航!", Toast.LENGTH_SHORT).show();
    }
  }

  class AddressResolver {
    /**
     * Each resolver owns a new GeoCoder, which GeoCodeResultListener destroys after its single
     * reverse lookup; getView creates a new resolver on every row bind.
     */
    private OnGetGeoCoderResultListener geocodeListener = new GeoCodeResultListener(this);
    private GeoCoder geoCoder;

    TextView addressView;

    public AddressResolver(TextView addressView) {
      this.geoCoder = GeoCoder.newInstance();
      this.addressView = addressView;
    }

    /**
     * The lookup is asynchronous: the address text is filled in later, when the listener receives
     * the result.
     */
    public void resolveAddress(double lat, double lng) {
      LatLng coord = new LatLng(lat, lng);
      ReverseGeoCodeOption keyword = new ReverseGeoCodeOption();
      keyword.location(coord);
      geoCoder.setOnGetGeoCodeResultListener(geocodeListener);
      geoCoder.reverseGeoCode(keyword);
    }
  }

  class LoadVehiclesTask extends AsyncTask<Void, Void, List<OperationStats>> {
    private String ownerId;

    public LoadVehiclesTask(String ownerId) {
      this.ownerId = ownerId;
    }

    @Override
    protected List<OperationStats> doInBackground(Void... params) {
      ServerApi rApiClient = new ServerApi();
      return rApiClient.getVehiclesPosition(this.ownerId);
    }

    @Override
    protected void onPostExecute(List<OperationStats> result) {
      // A null or empty result leaves the list without an adapter and shows a toast. The same list
      // goes to the adapter and the click listener, so row positions line up.
      if (result != null && result.size() >= 1) {
        vehicles = result;

        VehicleListAdapter adapter = new VehicleListAdapter(result);
        lv_vehicle_list.setAdapter(adapter);
        lv_vehicle_list.setOnItemClickListener(new VehicleItemClickListener(this, result));
      } else {
        Toast.makeText(appContext, "没有获取到农机的位置信息", Toast.LENGTH_SHORT).show();
      }
    }
  }

  private class VehicleListAdapter extends BaseAdapter {
    private class VehicleViewHolder {
      ImageView vehicleOffIcon;
      ImageView vehicleOnIcon;
      TextView cardText;
      TextView addressText;
    }

    private List<OperationStats> vehicles;

    public VehicleListAdapter(List<OperationStats> vehicles) {
      this.vehicles = vehicles;
    }

    @Override
    public int getCount() {
      return this.vehicles.size();
    }

    @Override
    public OperationStats getItem(int position) {
      return this.vehicles.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Every row reports id 0; clicks are resolved by position instead.
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      VehicleViewHolder viewHolder;
      // New rows inflate the template and cache their child views in a holder stored as the tag;
      // recycled rows reuse that holder.
      if (convertView == null) {
        convertView = LayoutInflater.from(appContext).inflate(R.layout.navi_item_template, parent, false);

        viewHolder = new VehicleViewHolder();
        viewHolder.vehicleOffIcon = (ImageView) convertView.findViewById(R.id.iv_vehicle_off);
        viewHolder.vehicleOnIcon = (ImageView) convertView.findViewById(R.id.iv_vehicle_on);
        viewHolder.cardText = (TextView) convertView.findViewById(R.id.vehicle_card);
        viewHolder.addressText = (TextView) convertView.findViewById(R.id.vehicle_address);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (VehicleViewHolder) convertView.getTag();
      }

      OperationStats item = getItem(position);

      // Exactly one of the two icons is visible, chosen by the online flag.
      if (item.isOnline()) {
        viewHolder.vehicleOnIcon.setVisibility(View.VISIBLE);
        viewHolder.vehicleOffIcon.setVisibility(View.GONE);
      } else {
        viewHolder.vehicleOnIcon.setVisibility(View.GONE);
        viewHolder.vehicleOffIcon.setVisibility(View.VISIBLE);
      }

      viewHolder.cardText.setText(LocalDataSetApp.formatCard(item.getDeviceId()));

      AddressResolver resolver = new AddressResolver(viewHolder.addressText);
      resolver.resolveAddress(item.getLatitude(), item.getLongitude());

      return convertView;
    }
  }

  public class RoutePlanCallback implements BaiduNaviManager.RoutePlanListener {

    private BNRoutePlanNode routePlanNode = null;

    public RoutePlanCallback(BNRoutePlanNode node) {
      routePlanNode = node;
    }

    public void onJumpToNavigator() {
      // Matches class names by suffix, so any guidance screen still in the list blocks opening
      // another.
      for (Activity ac : activities) {

        if (ac.getClass().getName().endsWith("BNDemoGuideActivity")) {

          return;
        }
      }
      Intent intent = new Intent(NavigateVehicleActivity.this, BNDemoGuideActivity.class);
      Bundle bundle = new Bundle();
      // The start node becomes the guidance screen's "routePlanNode" extra.
      bundle.putSerializable("routePlanNode", this.routePlanNode);
      intent.putExtras(bundle);
      startActivity(intent);

    }

    @Override
    public void onRoutePlanFailed() {
      Toast.makeText(NavigateVehicleActivity.this, "算路失败", Toast.LENGTH_SHORT).show();

    }
  }

  /**
   * Navigation SDK events during guidance are recorded in the current navigation session, which
   * the guidance screen resets when it closes.
   */
  static class NaviEventCallback implements BaiduNaviManager.NavEventListener {
    private final NavigateVehicleActivity activity;

    NaviEventCallback(NavigateVehicleActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onCommonEventCall(int what, int arg1, int arg2, Bundle bundle) {
      // Each SDK event is passed through unchanged to the shared navigation session.
      NaviSessionHelper.getInstance().handleNaviEvent(what, arg1, arg2, bundle);
    }
  }

  /**
   * On success the SDK is marked initialised and the guidance settings are applied; a failure is
   * only reported with a toast.
   */
  static class SdkInitListener implements BaiduNaviManager.NaviInitListener {
    private final NavigateVehicleActivity activity;

    SdkInitListener(NavigateVehicleActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onAuthResult(int status, String msg) {
      // Status 0 is silent; any other status shows the SDK's message in a toast.
      if (status != 0) {
        Toast.makeText(activity, "key校验失败, " + msg, Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    public void initStart() {
    }

    @Override
    public void initSuccess() {
      // The flag is set before settings are applied; from then on, taps use in-app guidance.
      activity.sdkInitialized = true;
      activity.configureNaviSettings();
    }

    @Override
    public void initFailed() {
      Toast.makeText(activity, "百度导航引擎初始化失败", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Writes the reverse-geocoded address into the resolver's addressView; a failed lookup leaves
   * the line empty. The resolver's GeoCoder has then done its one lookup and is destroyed.
   */
  static class GeoCodeResultListener implements OnGetGeoCoderResultListener {
    private final AddressResolver resolver;

    GeoCodeResultListener(AddressResolver resolver) {
      this.resolver = resolver;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
      // A null result or any error code clears the address text.
      if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
        resolver.addressView.setText("");
      } else {
        resolver.addressView.setText(result.getAddress());
      }
      resolver.geoCoder.destroy();
    }
  }

  /**
   * A tapped row navigates to that vehicle: in-app guidance once the SDK is initialised,
   * otherwise the Baidu Map app.
   */
  class VehicleItemClickListener implements AdapterView.OnItemClickListener {
    private final LoadVehiclesTask task;
    private final List<OperationStats> items;

    VehicleItemClickListener(LoadVehiclesTask task, List<OperationStats> items) {
      this.task = task;
      this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // items is the list the adapter shows, so the position maps straight to the tapped vehicle.
      OperationStats item = items.get(position);
      LatLng destCoord = new LatLng(item.getLatitude(), item.getLongitude());
      String destTitle = LocalDataSetApp.formatCard(item.getDeviceId());
      if (sdkInitialized) {
        launchNavigation(destCoord, destTitle);
      } else {
        openMapNavigation(destCoord, destTitle);
      }
    }
  }

}
