/*
 * Robolectric tests drive the vehicle map screen and check what it shows on its BaiduMap: the
 * markers, the drawer list and its counts, info windows, the device location, the map-type popup,
 * the zoom controls, and whether queries run without a network. Each test first calls open(),
 * which signs in and builds the activity. open() then stores the controller, the activity and the
 * map in fields that every helper reads. A test that calls open() again overwrites those fields,
 * so the helpers always look at the newest screen. Results that arrive off the main thread are
 * awaited through waitUntil or by idling the main looper before anything is asserted.
 */
package cn.valmetec.deepmonitor;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cn.valmetec.deepmonitor.Helpers.HeatMapOverlay;

import static cn.valmetec.deepmonitor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies the Android framework shadows, so views, toasts, popups and the
 * main looper can run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleMapTest {

    @Rule
    public final ServiceRule service = new ServiceRule();

    /**
     * This is the Robolectric application, used to build intents and to reach system services and
     * their shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only the controller from the latest open() is kept here, and close() destroys only that one.
     */
    private ActivityController<VehicleMapActivity> controller;
    private VehicleMapActivity activity;
    private BaiduMap map;

    /** Ends the screen's refresh thread. */
    @After
    public void close() {
        // This guards a test that fails before open() could assign the controller.
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Signs in, opens the map as MainActivity does and waits for the first vehicle query. */
    private void open(String phone, String password) {
        // setup() runs the lifecycle callbacks at once, so the sign-in has to be in place before
        // the activity is built.
        signIn(phone, password);
        // setup() takes the activity through create, start and resume and makes its window
        // visible, which gives the views the sizes the touch and drawing helpers rely on.
        controller = Robolectric.buildActivity(VehicleMapActivity.class,
                new Intent(app, VehicleMapActivity.class)).setup();
        activity = controller.get();
        map = ((MapView) activity.findViewById(R.id.bMapView)).getMap();
    }

    /**
     * Only Marker overlays are kept, in the order getOverlays returns them; other overlays such as
     * polygons are skipped.
     */
    private List<Marker> markers() {
        List<Marker> out = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker) {
                out.add((Marker) o);
            }
        }
        return out;
    }

    /**
     * Markers are matched by title, which holds the vehicle id; a missing id gives null, and the
     * caller then fails with a NullPointerException.
     */
    private Marker marker(String vmeId) {
        for (Marker m : markers()) {
            if (m.getTitle().equals(vmeId)) {
                return m;
            }
        }
        return null;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The tolerance of 1e-6 degrees is about 0.1 m of latitude, so the camera target must sit on
     * the point itself.
     */
    private void assertCentredOn(LatLng point) {
        assertEquals(point.latitude, map.getMapStatus().target.latitude, 1e-6);
        assertEquals(point.longitude, map.getMapStatus().target.longitude, 1e-6);
    }

    /** Draws the screen once so that the drawer's slide, settled by the clock, takes its place. */
    private boolean drawerOpen() {
        // The decor view must already be sized, because Bitmap.createBitmap throws on a zero width
        // or height.
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // isDrawerVisible is true as soon as any part of the drawer is on screen, so a partly
        // opened drawer also counts as open.
        return ((DrawerLayout) activity.findViewById(R.id.main_drawer))
                .isDrawerVisible(activity.findViewById(R.id.left_drawer));
    }

    @Test
    public void opensWithMarkerPerPositionedVehicleAndDrawerOnlineFirst() {
        open(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD);
        // A non-null adapter on the drawer list is the sign that the first vehicle list has
        // loaded.
        waitUntil(() -> ((ListView) activity.findViewById(R.id.left_drawer_list)).getAdapter() != null);

        // Three vehicles give only two markers, because the third vehicle has no position (see the
        // drawer test below).
        assertEquals(2, markers().size());
        Marker online = marker("VM180002");
        assertEquals(R.drawable.online, online.getIcon().getResourceId());
        // The online marker is rotated 270 degrees, while the offline one keeps a rotation of 0.
        assertEquals(270f, online.getRotate(), 0);
        assertEquals(36.68, online.getPosition().latitude, 1e-9);
        Marker offline = marker("VM180003");
        assertEquals(R.drawable.offline, offline.getIcon().getResourceId());
        assertEquals(0f, offline.getRotate(), 0);

        ListView list = activity.findViewById(R.id.left_drawer_list);
        // Row 0 is the only online vehicle, which shows that online vehicles come first; getView
        // with a null convertView builds each row anew.
        String[] cards = {"鲁01-32001", "鲁01-32002", "鲁01-32003"};
        String[] states = {"在线", "离线", "离线"};
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(cards[i], text(row, R.id.vehicleCard));
            assertEquals(states[i], text(row, R.id.stateLine));
        }
        // The total of 3 matches the online count of 1 plus the offline count of 2.
        assertEquals("3", text(activity.getWindow().getDecorView(), R.id.vehicle_num));
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.online_num));
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.offline_num));
    }

    /** Taps the marker at the map's centre with a finger down and up on the MapView. */
    @Test
    public void markerTapShowsInfoWindowWithAddress() {
        open(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD);
        waitUntil(() -> markers().size() == 1);
        // The locate button centres the map on the only marker, so the tap below lands on it.
        activity.findViewById(R.id.locate_tractor).performClick();
        assertCentredOn(marker("VM180001").getPosition());

        MapView mapView = activity.findViewById(R.id.bMapView);
        float x = mapView.getWidth() / 2f;
        // The touch is aimed 10 px above the centre, where the marker icon is drawn above its
        // anchored position.
        float y = mapView.getHeight() / 2f - 10;
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms apart at the same point make a tap rather than a
        // drag.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The window waits for the address lookup, which is delivered through the main looper; the
        // idle() call below runs it.
        assertNull("shown only once the address is known", map.getInfoWindow());
        shadowOf(Looper.getMainLooper()).idle();

        View info = map.getInfoWindow().getView();
        // The date part is computed when the test runs, while the clock time is fixed, so the
        // expectation holds on any day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("作业时间：" + today + " 08:30:15 ", text(info, R.id.tv_time1));
        assertEquals("主机编号：VM180001 ", text(info, R.id.tv_vehicleID1));
        assertEquals("农机编号：鲁01-31001", text(info, R.id.tv_vehicleCard));
        assertEquals("机具型号：1S-300 ", text(info, R.id.tv_toolnumber1));
        assertEquals("作业深度：28.5厘米 ", text(info, R.id.tv_workdeep1));
        assertEquals("速        度：6.5 公里/小时", text(info, R.id.tv_speed));
        assertEquals("网络状态：在线 ", text(info, R.id.tv_online));
        assertEquals("机具状态：机具落下 ", text(info, R.id.tv_toolstate1));
        assertEquals("工作状态：工作", text(info, R.id.tv_workState));
        assertEquals("传  感  器：正常连接 ", text(info, R.id.tv_sensorstate1));
        // The address line shows the coordinates with six decimals, so 36.712 becomes 36.712000.
        assertEquals("北纬36.712000 东经117.536000", text(info, R.id.tv_address));

        // a tap on empty map closes it
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The point (5, 5) is far from the marker at the centre, so this tap hits empty map.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNull(map.getInfoWindow());
    }

    @Test
    public void drawerRowZoomsToVehicleOrToastsWithoutPosition() {
        open(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD);
        ListView list = activity.findViewById(R.id.left_drawer_list);
        waitUntil(() -> list.getAdapter() != null);

        // A null view is enough here: the click handler works from the position, and position 1 is
        // the offline VM180003.
        list.performItemClick(null, 1, 1); // 鲁01-32002, VM180003, offline
        // The camera moves at once, but the info window appears only after the looper idles.
        assertCentredOn(marker("VM180003").getPosition());
        shadowOf(Looper.getMainLooper()).idle();
        View info = map.getInfoWindow().getView();
        assertEquals("主机编号：VM180003 ", text(info, R.id.tv_vehicleID1));
        assertEquals("在线状态：离线 ", text(info, R.id.tv_online));
        // The offline vehicle reports a depth of 0.0 and a sensor that is not connected.
        assertEquals("作业深度：0.0厘米 ", text(info, R.id.tv_workdeep1));
        assertEquals("传  感  器：未连接 ", text(info, R.id.tv_sensorstate1));

        // The third row has no position, so the pick shows a toast and leaves the camera where the
        // previous pick put it.
        list.performItemClick(null, 2, 2); // 鲁01-32003, VM180004, no position
        assertEquals("该农机没有位置记录！", ShadowToast.getTextOfLatestToast());
        assertCentredOn(marker("VM180003").getPosition());
    }

    @Test
    public void locateUserCentresOnDeviceFix() {
        // The permission and the last known fix must be in place before open(), since the screen
        // reads them as it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(36.70, 117.52));
        open(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD);
        // The first fix moves the camera and sets zoom 18.
        assertCentredOn(new LatLng(36.70, 117.52)); // the first fix
        assertEquals(18f, map.getMapStatus().zoom, 0);

        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(36.75, 117.60));
        // idleFor moves the looper clock forward 3 seconds, so the periodic location updates run
        // and read the new fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertCentredOn(new LatLng(36.70, 117.52)); // later fixes only move the location layer
        // The location layer takes the new latitude while the camera target stays at the first
        // fix.
        assertEquals(36.75, map.getLocationData().latitude, 1e-9);

        // The button recentres on the latest fix, and the button then shows itself as selected.
        activity.findViewById(R.id.locate_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertCentredOn(new LatLng(36.75, 117.60));
        assertTrue(activity.findViewById(R.id.locate_user).isSelected());
    }

    /**
     * The fix carries a provider, coordinates, an accuracy of 10 m and the current time.
     */
    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void locateTractorToastsZoomsOrOpensDrawer() {
        open(NO_VEHICLE_PHONE, NO_VEHICLE_PASSWORD);
        // The account with no vehicles first gets the toast from its query; after that the locate
        // button gives its own toast, because no vehicle has loaded.
        waitUntil(() -> "当前没有车辆在线,请稍后再进行请求！".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.locate_tractor).performClick();
        assertEquals("暂时未请求到在线车辆信息,请稍后重试！", ShadowToast.getTextOfLatestToast());

        // Reopening replaces the fields, so the assertions below apply to the new screen.
        open(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD);
        waitUntil(() -> markers().size() == 1);
        activity.findViewById(R.id.locate_tractor).performClick();
        assertCentredOn(marker("VM180001").getPosition());
        // With one vehicle, the button centres the map on it and leaves the drawer closed.
        assertFalse(drawerOpen());

        open(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD);
        waitUntil(() -> markers().size() == 2);
        LatLng before = map.getMapStatus().target;
        activity.findViewById(R.id.locate_tractor).performClick();
        // With several vehicles the button opens the drawer instead, and one second of looper time
        // lets the slide finish before drawerOpen() checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(drawerOpen());
        assertCentredOn(before);
    }

    @Test
    public void mapTypePopupSwitchesTypeAndHeatMapLoadsThenClears() {
        // The static list can keep points from an earlier test in the same sandbox; clearing it
        // means the size check counts only this load.
        HeatMapOverlay.weightedPoints = null;
        open(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD);
        activity.findViewById(R.id.maptypeset).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // Street view is the selected type when the popup first opens.
        assertTrue(popup.findViewById(R.id.maptype_street).isSelected());

        popup.findViewById(R.id.maptype_sate).performClick();
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
        popup.findViewById(R.id.maptype_street).performClick();
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());

        popup.findViewById(R.id.maptype_hot).performClick();
        // The heat map loads asynchronously, so the test waits for it before counting the points.
        waitUntil(() -> map.getHeatMap() != null);
        assertEquals(8, HeatMapOverlay.weightedPoints.size()); // owner 37018102's hot points
        // A second tap on the same item removes the heat map and clears the item's selection.
        popup.findViewById(R.id.maptype_hot).performClick();
        assertNull(map.getHeatMap());
        assertFalse(popup.findViewById(R.id.maptype_hot).isSelected());
    }

    @Test
    public void zoomControlAndScaleFollowZoomLevel() {
        open(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD);
        ViewGroup zoom = activity.findViewById(R.id.ZoomControlView);
        // Child 0 of the zoom control zooms in and child 1 zooms out; the scale text is the first
        // child of the scale view.
        View zoomIn = zoom.getChildAt(0);
        View zoomOut = zoom.getChildAt(1);
        TextView scale = (TextView) ((ViewGroup) activity.findViewById(R.id.scaleView)).getChildAt(0);

        // The loop stops once the button is disabled at the top zoom; the limit of 30 keeps it
        // finite if the button never becomes disabled.
        for (int i = 0; i < 30 && zoomIn.isEnabled(); i++) {
            zoomIn.performClick();
        }
        // At the top zoom of 20 the scale reads 10 m, and zoom-out stays enabled.
        assertEquals(20f, map.getMapStatus().zoom, 0);
        assertTrue(zoomOut.isEnabled());
        assertEquals("10米", scale.getText().toString());

        // One step out, to 19, doubles the scale to 20 m and enables zoom-in again.
        zoomOut.performClick();
        assertTrue(zoomIn.isEnabled());
        assertEquals("20米", scale.getText().toString());
        for (int i = 0; i < 30 && zoomOut.isEnabled(); i++) {
            zoomOut.performClick();
        }
        // The lowest zoom is 3, where the scale reads 2000 km.
        assertEquals(3f, map.getMapStatus().zoom, 0);
        assertEquals("2000公里", scale.getText().toString());
    }

    @Test
    public void refreshQueriesAtOnceOnlyWithNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(cm);
        // The original mobile network info is saved here so it can be restored later in the test.
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        // With no active network and both Wi-Fi and mobile disconnected, the device has no
        // connection at all.
        network.setActiveNetworkInfo(null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        AtomicInteger queries = new AtomicInteger(); // the screen's AsyncTasks are its queries
        // Each AsyncTask is counted, then passed to the real thread pool so that it still runs.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            queries.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });

        open(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD);
        // This wait uses the wall clock rather than the looper, because the refresh works on its
        // own thread.
        long settled = System.currentTimeMillis() + 500; // the refresh thread's first message comes at once
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals("no query without a network", 0, queries.get());

        controller.destroy(); // a device without a mobile radio, wifi off
        // A null entry for mobile stands for a device with no mobile network at all, and still no
        // query runs.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        open(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD);
        long settledAgain = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > settledAgain);
        assertEquals(0, queries.get());

        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        network.setActiveNetworkInfo(mobile);
        // The broadcast reaches the screen's receiver only when the looper idles, and the count
        // confirms that the receiver starts no query.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the receiver itself queries nothing", 0, queries.get());

        controller.destroy();
        // A fresh screen with a network shows both markers after exactly one query.
        open(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD);
        waitUntil(() -> markers().size() == 2);
        assertEquals(1, queries.get());
    }
}
