/*
 * Robolectric tests of the navigation list screen and the guide screen it opens. They cover the
 * rows of vehicle positions, the permission requests, the route's start point taken from the
 * device's last known fix, the hand-over to an external map app when the navigation SDK is not
 * initialized, and the guide's lifecycle. NavigateVehicleActivity.activities is a static registry
 * of open screens shared across tests, so it is cleared before each one. Tests open the list with
 * openList, tap its first row with tapFirst and read the planned start with node. Permissions are
 * controlled by editing the package's requested-permission list, and fixes through the shadow
 * LocationManager.
 */
package cn.valmetec.deepmonitor;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static cn.valmetec.deepmonitor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigateVehicleTest {

    /**
     * Created per test instance and applied around each test, so every test gets its own service.
     */
    @Rule
    public final ServiceRule service = new ServiceRule();

    /**
     * The one application used here for intents, the package manager and the location service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noGuideOpen() {
        // The registry is static and outlives a test, so a guide left in it by an earlier test
        // would make a planning open none.
        NavigateVehicleActivity.activities.clear();
    }

    /** Signs in, starts the list screen (with the SDK when storage is mounted) and waits for its two rows. */
    private NavigateVehicleActivity openList(boolean storageMounted) {
        // Mounted storage lets the SDK initialize; unmounted storage leaves sdkInitialized false,
        // and taps then hand over to the map app.
        ShadowEnvironment.setExternalStorageState(storageMounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_UNMOUNTED);
        signIn(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD);
        NavigateVehicleActivity activity = Robolectric.buildActivity(NavigateVehicleActivity.class,
                new Intent(app, NavigateVehicleActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.lv_vehicle_list);
        // The second row's address fills in after the rows appear, so both conditions must hold
        // before the list is read.
        waitUntil(() -> list.getChildCount() == 2
                && !text(list.getChildAt(1), R.id.vehicle_address).isEmpty());
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the first row and returns what the screen started once the main looper is idle. */
    private static Intent tapFirst(NavigateVehicleActivity activity) {
        ListView list = activity.findViewById(R.id.lv_vehicle_list);
        // The true condition passes at once; the call is used only to let pending main-looper work
        // run before the started activity is read.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitUntil(() -> true);
        // Returns null when the tap started nothing, which the one-guide and registry checks rely
        // on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static BNRoutePlanNode node(Intent guide) {
        // Fails unless the intent opens the guide screen, then reads the start node from the
        // "routePlanNode" extra.
        assertEquals(BNDemoGuideActivity.class.getName(), guide.getComponent().getClassName());
        return (BNRoutePlanNode) guide.getSerializableExtra("routePlanNode");
    }

    private void setFix(String provider, double lat, double lng) {
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The fix carries the current time; enabling the provider and making the fix its last
        // known location lets the app read it.
        fix.setTime(System.currentTimeMillis());
        ShadowLocationManager manager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        manager.setProviderEnabled(provider, true);
        manager.setLastKnownLocation(provider, fix);
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Throws IndexOutOfBoundsException if nothing was logged under the tag.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void listsPositionsWithStateCardAndAddressAndToastsWhenNone() {
        NavigateVehicleActivity activity = openList(true);
        ListView list = activity.findViewById(R.id.lv_vehicle_list);
        View online = list.getChildAt(0), offline = list.getChildAt(1);
        assertEquals("鲁01-32001", text(online, R.id.vehicle_card));
        // Positions are written as latitude then longitude, each with six decimals.
        assertEquals("北纬36.680000 东经117.500000", text(online, R.id.vehicle_address));
        // An online vehicle shows the on-icon and hides the off-icon; an offline one shows the
        // reverse.
        assertEquals(View.VISIBLE, online.findViewById(R.id.iv_vehicle_on).getVisibility());
        assertEquals(View.GONE, online.findViewById(R.id.iv_vehicle_off).getVisibility());
        assertEquals("鲁01-32002", text(offline, R.id.vehicle_card));
        assertEquals(View.GONE, offline.findViewById(R.id.iv_vehicle_on).getVisibility());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.iv_vehicle_off).getVisibility());
        assertTrue(activity.sdkInitialized);
        // SDK initialization leaves an AMTIOTBNSDK directory under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "AMTIOTBNSDK").isDirectory());

        // Signing in to an account with no vehicles and opening the list again must toast that no
        // positions were found.
        signIn(NO_VEHICLE_PHONE, NO_VEHICLE_PASSWORD);
        Robolectric.buildActivity(NavigateVehicleActivity.class, new Intent(app, NavigateVehicleActivity.class)).setup();
        waitUntil(() -> "没有获取到农机的位置信息".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The route starts at the device's fix; while a guide screen is open a second planning opens none. */
    @Test
    public void tapPlansRouteFromFixAndOpensOneGuide() {
        NavigateVehicleActivity activity = openList(true);
        setFix(LocationManager.GPS_PROVIDER, 36.7, 117.4);
        Intent guide = tapFirst(activity);
        assertEquals(36.7, node(guide).getLatitude(), 1e-9);
        assertEquals(117.4, node(guide).getLongitude(), 1e-9);
        // Building the guide puts it in the registry, so a second tap while it is open starts
        // nothing.
        Robolectric.buildActivity(BNDemoGuideActivity.class, guide).setup();

        assertNull(tapFirst(activity));
    }

    /** Phone permission asked on the first tap only; default start without a fix; network fix when GPS has none. */
    @Test
    public void phonePermissionAndStartPointRules() {
        // This is the package info Robolectric checks permissions against, so editing its
        // requested list changes which permissions count as granted.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Robolectric grants every permission the app's own package requests: the phone one is taken out.
        info.requestedPermissions = Arrays.stream(info.requestedPermissions)
                .filter(p -> !Manifest.permission.READ_PHONE_STATE.equals(p)).toArray(String[]::new);
        NavigateVehicleActivity activity = openList(true);

        // The first tap starts the permission request instead of a guide and asks only for
        // READ_PHONE_STATE.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, tapFirst(activity).getAction());
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The second tap does not ask again: it toasts 没有完备的权限! and, with no fix set, plans from
        // fixed default coordinates.
        BNRoutePlanNode start = node(tapFirst(activity));
        assertEquals("没有完备的权限!", ShadowToast.getTextOfLatestToast());
        assertEquals(39.915160800132085, start.getLatitude(), 1e-12);
        assertEquals(116.40386525193937, start.getLongitude(), 1e-12);

        // When only the network provider has a fix, that fix becomes the start point.
        setFix(LocationManager.NETWORK_PROVIDER, 36.6, 117.3);
        start = node(tapFirst(activity));
        assertEquals(36.6, start.getLatitude(), 1e-9);
        assertEquals(117.3, start.getLongitude(), 1e-9);
    }

    /** Without storage and location permissions the SDK waits for them, and starts once they are granted. */
    @Test
    public void grantedStoragePermissionsStartTheSdk() {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        String[] requested = info.requestedPermissions;
        List<String> storage = Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // With storage and fine location removed from the list, both count as not granted, so the
        // SDK must not start.
        info.requestedPermissions = Arrays.stream(requested).filter(p -> !storage.contains(p)).toArray(String[]::new);
        NavigateVehicleActivity activity = openList(true);
        assertFalse(activity.sdkInitialized);
        // Both are asked for in one request, in this order.
        assertEquals(storage, Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        // Restoring the original list makes the permission checks pass, as granting them would.
        info.requestedPermissions = requested; // the user grants them
        // The callback is invoked directly with request code 1 and both results granted; the SDK
        // then initializes asynchronously, hence the wait.
        activity.onRequestPermissionsResult(1, storage.toArray(new String[0]),
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> activity.sdkInitialized);
    }

    /** A closed list screen leaves the registry. */
    @Test
    public void closedListScreenLeavesTheRegistry() {
        signIn(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD);
        ActivityController<NavigateVehicleActivity> controller = Robolectric.buildActivity(
                NavigateVehicleActivity.class, new Intent(app, NavigateVehicleActivity.class)).setup();
        // Creating the screen adds it to the registry, and destroying it takes it out again.
        assertTrue(NavigateVehicleActivity.activities.contains(controller.get()));
        controller.pause().stop().destroy();
        assertFalse(NavigateVehicleActivity.activities.contains(controller.get()));
    }

    @Test
    public void withoutSdkTapHandsOverToMapApp() {
        // Installing a package under the map app's name makes the app see it as installed.
        PackageInfo mapApp = new PackageInfo();
        mapApp.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(mapApp);
        NavigateVehicleActivity activity = openList(false);
        assertFalse(activity.sdkInitialized);

        Intent map = tapFirst(activity);
        assertEquals("com.baidu.BaiduMap", map.getPackage());
        // The origin is the default start point written with fewer digits, the destination is the
        // first vehicle's position 36.68, 117.5, and the mode is driving.
        assertEquals("baidumap://map/direction?origin=latlng:39.9151608,116.40386525|name:起点"
                + "&destination=latlng:36.68,117.5|name:终点&mode=driving", map.getDataString());
    }

    /** The guide shows the module's view and the customised layer, forwards to the module, closes at guide end,
     *  and on destroy leaves the registry (a new planning opens a guide again) and ends the navigation session. */
    @Test
    public void guideHostsModuleAndLeavesRegistryOnDestroy() {
        NavigateVehicleActivity activity = openList(true);
        setFix(LocationManager.GPS_PROVIDER, 36.7, 117.4);
        ActivityController<BNDemoGuideActivity> controller =
                Robolectric.buildActivity(BNDemoGuideActivity.class, tapFirst(activity)).setup();
        BNDemoGuideActivity guide = controller.get();
        // Lets the guide's setup finish its posted work before its view is read.
        waitUntil(() -> true);
        // The content view's first child is a TextView whose text lists the start, the end with
        // the vehicle's card, and the points of the customised layer.
        String shown = ((TextView) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0))
                .getText().toString();
        assertTrue(shown, shown.contains("起点 (36.700000, 117.400000)"));
        assertTrue(shown, shown.contains("终点 鲁01-32001(36.680000, 117.500000)"));
        assertTrue(shown, shown.endsWith("自定义图层：1 个点\n(36.700000, 117.400000)"));

        // The guide does not consume a volume key.
        assertFalse(guide.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Two events of type 7 in one session log a running count ending in "2 in this session".
        activity.navEventListener.onCommonEventCall(7, 0, 0, null);
        activity.navEventListener.onCommonEventCall(7, 0, 0, null);
        assertTrue(lastLog("NaviSession").endsWith("2 in this session"));
        // The back press is forwarded to the module, which reports true, and the guide finishes.
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
        controller.pause().stop().destroy();
        List<String> calls = new ArrayList<>();
        // Collects the module calls from log lines that start with "guide module ".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BNStandIn")) {
            if (item.msg.startsWith("guide module ")) {
                calls.add(item.msg.substring("guide module ".length()));
            }
        }
        // The forwarded calls come in lifecycle order, with setModuleParams once with 1 and the
        // back press between resume and pause.
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "setModuleParams 1", "onBackPressed true",
                "onPause", "onStop", "onDestroy"), calls);
        assertFalse(NavigateVehicleActivity.activities.contains(guide));
        // After the destroy, the session count starts over, so a new event logs 1.
        activity.navEventListener.onCommonEventCall(7, 0, 0, null);
        assertTrue(lastLog("NaviSession").endsWith("1 in this session"));
        // With the guide gone from the registry, a tap opens a guide again.
        assertNotNull(tapFirst(activity));
    }
}
