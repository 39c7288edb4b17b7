package cn.valmetec.deepmonitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polygon;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static cn.valmetec.deepmonitor.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VehicleMpTest {

    @Rule
    public final ServiceRule service = new ServiceRule();

    private final List<ActivityController<VehicleMpActivity>> started = new ArrayList<>();

    /** Ends the screens still open, so no poll thread outlives its test. */
    @After
    public void destroyScreens() {
        for (ActivityController<VehicleMpActivity> controller : started)
            if (!controller.get().isDestroyed())
                controller.pause().stop().destroy();
    }

    /** Nothing in the app starts the screen: it is started as any activity, with the user signed in. */
    private ActivityController<VehicleMpActivity> start(String phone, String password) {
        signIn(phone, password);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleMpActivity.class);
        ActivityController<VehicleMpActivity> controller = Robolectric.buildActivity(VehicleMpActivity.class, intent).setup();
        started.add(controller);
        ListView drawer = controller.get().findViewById(R.id.left_drawer_list);
        waitUntil(() -> drawer.getAdapter() != null);
        return controller;
    }

    private static BaiduMap map(VehicleMpActivity activity) {
        return ((MapView) activity.findViewById(R.id.bMapView)).getMap();
    }

    private static <T extends Overlay> List<T> overlays(BaiduMap map, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Overlay o : map.getOverlays())
            if (type.isInstance(o))
                found.add(type.cast(o));
        return found;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks a vehicle in the drawer and waits for its info window. */
    private static View pickInDrawer(VehicleMpActivity activity, int position) {
        ListView drawer = activity.findViewById(R.id.left_drawer_list);
        Object shown = map(activity).getInfoWindow();
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        waitUntil(() -> map(activity).getInfoWindow() != null && map(activity).getInfoWindow() != shown);
        return map(activity).getInfoWindow().getView();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Markers for the located vehicles, the drawer (online first) with its counts, and the summary. */
    @Test
    public void markersDrawerAndSummary() {
        VehicleMpActivity activity = start(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD).get();
        View root = activity.getWindow().getDecorView();
        assertEquals("车辆总数3台，当前在线1台", text(root, R.id.vehicle_num_tv));
        assertEquals("3", text(root, R.id.vehicle_num));
        assertEquals("1", text(root, R.id.online_num));
        assertEquals("2", text(root, R.id.offline_num));
        List<String> titles = new ArrayList<>();
        for (Marker m : overlays(map(activity), Marker.class))
            titles.add(m.getTitle());
        assertEquals(List.of("VM180002", "VM180003"), titles);
        ListView drawer = activity.findViewById(R.id.left_drawer_list);
        assertEquals(3, drawer.getAdapter().getCount());
        assertEquals("鲁01-32001", ((Map<?, ?>) drawer.getAdapter().getItem(0)).get("vehicleCard"));
        assertEquals("在线", ((Map<?, ?>) drawer.getAdapter().getItem(0)).get("stateLine"));
    }

    /** A tap on a marker, or a pick in the drawer, loads that vehicle's position and shows its window with the address. */
    @Test
    public void selectingVehicleShowsInfoWindowWithAddress() {
        // One vehicle: the locate button centres it, a tap on the map centre hits its marker.
        VehicleMpActivity one = start(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD).get();
        one.findViewById(R.id.locate_tractor).performClick();
        MapView mapView = one.findViewById(R.id.bMapView);
        View surface = mapView.getChildAt(0);
        float x = surface.getWidth() / 2f, y = surface.getHeight() / 2f - 5;
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitUntil(() -> map(one).getInfoWindow() != null);
        View window = map(one).getInfoWindow().getView();
        assertEquals("农机编号：鲁01-31001", text(window, R.id.tv_vehicleCard));
        assertEquals("北纬36.712000 东经117.536000", text(window, R.id.tv_address));

        // Three vehicles: the offline VM180003 picked in the drawer (second row).
        VehicleMpActivity three = start(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD).get();
        window = pickInDrawer(three, 1);
        assertEquals("农机编号：鲁01-32002", text(window, R.id.tv_vehicleCard));
        assertEquals("在线状态：离线 ", text(window, R.id.tv_online));
        assertEquals("北纬36.695000 东经117.470000", text(window, R.id.tv_address));
    }

    /** No vehicle, no map app: toasts; otherwise the chooser lists the installed apps and opens the chosen app's route. */
    @Test
    public void navigationChooserOpensRouteLink() {
        VehicleMpActivity activity = start(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD).get();
        View nav = activity.findViewById(R.id.nav_iv);
        nav.performClick();
        assertEquals("请选择车辆！", ShadowToast.getTextOfLatestToast());
        pickInDrawer(activity, 0);
        nav.performClick();
        assertEquals("请安装高德/百度/腾讯地图软件！", ShadowToast.getTextOfLatestToast());

        install("com.tencent.map");
        install("com.autonavi.minimap");
        nav.performClick();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView apps = chooser.getListView();
        assertEquals(2, apps.getAdapter().getCount());
        assertEquals("高德地图", apps.getAdapter().getItem(0));
        assertEquals("腾讯地图", apps.getAdapter().getItem(1));
        apps.performItemClick(null, 1, 1);
        String link = shadowOf(activity).getNextStartedActivity().getData().toString();
        assertTrue(link, link.startsWith("qqmap://map/routeplan?"));
        String[] coord = link.substring(link.indexOf("tocoord=") + 8).split(",");
        // BD-09 36.712,117.536 is about 0.006 / 0.0065 degrees north-east of its GCJ-02 point.
        assertEquals(36.7060, Double.parseDouble(coord[0]), 0.0005);
        assertEquals(117.5295, Double.parseDouble(coord[1]), 0.0005);
    }

    /** The plot button draws the plots of the vehicle's work type within 500 m, coloured by year. */
    @Test
    public void plotButtonDrawsNearbyPlotsByYear() {
        VehicleMpActivity activity = start(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD).get();
        activity.findViewById(R.id.plot_select_iv).performClick();
        assertEquals("请选择车辆！", ShadowToast.getTextOfLatestToast());
        pickInDrawer(activity, 0);   // VM180002, tool 1G-230: 旋耕作业
        activity.findViewById(R.id.plot_select_iv).performClick();
        BaiduMap map = map(activity);
        waitUntil(() -> "500米范围查询到旋耕作业地块！".equals(ShadowToast.getTextOfLatestToast()));
        Set<Integer> colours = new TreeSet<>();
        for (Polygon p : overlays(map, Polygon.class))
            colours.add(p.getFillColor());
        // this year's, last year's and those of the year before
        assertEquals(Set.of(-1929314560, -1928570356, -1385258386), colours);
        assertEquals(4, overlays(map, Polygon.class).size());
        // the refresh after the query brings the markers and the selected vehicle back
        waitUntil(() -> overlays(map, Marker.class).size() == 2 && map.getInfoWindow() != null);
    }

    /** A position outside China is refused by both buttons; no plot of the work type near the vehicle gives the not-found toast. */
    @Test
    public void outsideChinaAndNoPlotNearby() {
        // 周远航 (added for these rules): VM180005 1S-300 near Moscow, VM180006 2Z-600 (插秧) far from every plot.
        VehicleMpActivity activity = start("13600001111", "666666").get();
        pickInDrawer(activity, 0);
        activity.findViewById(R.id.nav_iv).performClick();
        assertEquals("车辆位置不在中国境内，请检查车辆信息。", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.findViewById(R.id.plot_select_iv).performClick();
        assertEquals("车辆位置不在中国境内，请检查车辆信息。", ShadowToast.getTextOfLatestToast());

        pickInDrawer(activity, 1);
        activity.findViewById(R.id.plot_select_iv).performClick();
        waitUntil(() -> "500米范围未查询到插秧作业地块！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(overlays(map(activity), Polygon.class).isEmpty());
    }

    /** Map type popup, heat map on and off, and the poll that refreshes at once and ends with the screen. */
    @Test
    public void mapTypeHeatMapAndPoll() throws Exception {
        ActivityController<VehicleMpActivity> controller = start(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD);
        VehicleMpActivity activity = controller.get();
        BaiduMap map = map(activity);
        activity.findViewById(R.id.maptypeset).performClick();
        View popup = null;
        for (View v : WindowManagerGlobal.getInstance().getWindowViews())
            if (v.findViewById(R.id.maptype_sate) != null)
                popup = v;
        popup.findViewById(R.id.maptype_sate).performClick();
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
        popup.findViewById(R.id.maptype_street).performClick();
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());

        View hot = popup.findViewById(R.id.maptype_hot);
        hot.performClick();
        waitUntil(() -> map.getHeatMap() != null);
        hot.performClick();
        assertNull(map.getHeatMap());
        assertFalse(hot.isSelected());

        java.lang.reflect.Field field = VehicleMpActivity.class.getDeclaredField("pollThread");
        field.setAccessible(true);
        Thread poll = (Thread) field.get(activity);
        assertTrue(poll.isAlive());
        controller.pause().stop().destroy();
        poll.join(2000);
        assertFalse(poll.isAlive());
    }

    /** Closing the screen drops its queued refresh; the tasks still running draw nothing on the closed map. */
    @Test
    public void closingDropsQueuedRefreshAndLateResults() {
        ActivityController<VehicleMpActivity> controller = start(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD);
        VehicleMpActivity activity = controller.get();
        List<Runnable> running = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(running::add); // tasks wait until the test runs them
        ListView drawer = activity.findViewById(R.id.left_drawer_list);
        drawer.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle(); // the refresh starts the list and position tasks
        assertEquals(2, running.size());
        drawer.performItemClick(null, 1, 1); // a second refresh waits in the queue
        controller.pause().stop().destroy();
        for (Runnable task : new ArrayList<>(running))
            task.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no refresh after closing", 2, running.size());
        assertTrue(map(activity).getOverlays().isEmpty());
        assertNull(map(activity).getInfoWindow());
    }

    /** An address still being looked up when the screen closes opens no window on the closed map. */
    @Test
    public void closingEndsTheAddressLookup() {
        ActivityController<VehicleMpActivity> controller = start(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD);
        BaiduMap map = map(controller.get());
        List<Runnable> running = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        ListView drawer = controller.get().findViewById(R.id.left_drawer_list);
        drawer.performItemClick(null, 1, 1); // VM180003 at 36.695, 117.47
        shadowOf(Looper.getMainLooper()).idle();
        for (Runnable task : new ArrayList<>(running))
            task.run();
        // up to the position's arrival: the map centres on it and its address is asked for
        for (int i = 0; i < 20 && Math.abs(map.getMapStatus().target.latitude - 36.695) > 1e-6; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(36.695, map.getMapStatus().target.latitude, 1e-6);
        assertNull(map.getInfoWindow());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(map.getInfoWindow());
    }

    /** A slow turn, under a degree per reading, turns the location arrow once it adds up to more than a degree. */
    @Test
    public void slowTurnReachesTheLocationArrow() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        VehicleMpActivity activity = start(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD).get();
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build()); // lying flat
        for (double degrees : new double[]{0, 0.6, 1.2}) { // north a little east: x = -sin, y = cos
            double a = Math.toRadians(degrees);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer,
                    new float[]{(float) (-30 * Math.sin(a)), (float) (30 * Math.cos(a)), -40}).build());
        }
        MyLocationData data = map(activity).getLocationData();
        assertNotNull(data);
        assertEquals(1f, data.direction, 0);
    }
}
