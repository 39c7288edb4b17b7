package cn.valmetec.deepmonitor;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;

import cn.valmetec.deepmonitor.Models.LocalDataSetApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;


import static cn.valmetec.deepmonitor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RotationMapTest {

    @Rule
    public final ServiceRule service = new ServiceRule();

    @Before
    public void resetClickThrottle() {
        forgetEarlierClicks(); // ClickThrottle's last click is static
    }

    /** Opens the screen as MainActivity's menu does, the device's GPS fix (if any) at lat/lng. */
    private RotationMapActivity open(String phone, String password, double lat, double lng) {
        signIn(phone, password);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        if (lat != 0) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setAccuracy(10f);
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
        RotationMapActivity activity = Robolectric.buildActivity(RotationMapActivity.class,
                new Intent(app, RotationMapActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String awaitToast() {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private static <T extends Overlay> List<T> overlays(RotationMapActivity a, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Overlay o : a.mBaiduMap.getOverlays()) {
            if (type.isInstance(o)) {
                found.add(type.cast(o));
            }
        }
        return found;
    }

    private static List<Integer> fills(RotationMapActivity a) {
        List<Integer> colours = new ArrayList<>();
        for (Polygon p : overlays(a, Polygon.class)) {
            colours.add(p.getFillColor());
        }
        return colours;
    }

    /** A finger on the map view: down at (x0, y0), up at (x1, y1); a move in between unless they are the same. */
    private static void touch(RotationMapActivity a, float x0, float y0, float x1, float y1) {
        View map = a.findViewById(R.id.bMapView);
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        if (x0 != x1 || y0 != y1) {
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A second on the clock, then the screen drawn once (drawing moves the drawer; Robolectric draws nothing itself). */
    private static void frame(RotationMapActivity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Locate user: the owner's plots of the chosen type within 500 m of the device's fix, this year's and the two before. */
    @Test
    public void locateUserDrawsOwnPlotsOfTheTypeWithin500mColouredByYear() {
        RotationMapActivity a = open(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD, 36.7120, 117.5360);
        a.findViewById(R.id.userLocate).performClick();
        assertEquals("500米范围查询到深松作业地块！", awaitToast());
        List<Integer> colours = fills(a);
        assertEquals(7, colours.size());
        assertEquals(5, colours.stream().filter(c -> c == 0x8D00FF00).count());
        assertTrue(colours.contains(0x8D0C5A0C));
        assertTrue(colours.contains(0xAD6EA26E));
        assertEquals(new LatLng(36.7120, 117.5360).toString(), a.mBaiduMap.getMapStatus().target.toString());
    }

    /** Another owner's plots are not his: the not-found toast names the type and nothing is drawn. */
    @Test
    public void locateUserFindsNoPlotsOfAnotherOwner() {
        RotationMapActivity a = open(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD, 36.7120, 117.5360);
        a.findViewById(R.id.userLocate).performClick();
        assertEquals("500米范围未查询到深松作业地块！", awaitToast());
        assertTrue(fills(a).isEmpty());
    }

    /** Picking a type colours it and the button, and searches again round the vehicle (one vehicle: straight to it). */
    @Test
    public void workTypePickColoursItAndSearchesAgainInTractorMode() {
        RotationMapActivity a = open(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD, 0, 0);
        a.findViewById(R.id.tractorLocate).performClick();
        assertEquals("500米范围查询到深松作业地块！", awaitToast());
        ShadowToast.reset();
        a.findViewById(R.id.worktypeset).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.worktype_8).performClick();
        assertFalse(popup.isShowing());
        assertEquals(0xFF1AAD19, ((TextView) popup.getContentView().findViewById(R.id.worktype_8_tv)).getCurrentTextColor());
        assertEquals(0xFF8C8C8C, ((TextView) popup.getContentView().findViewById(R.id.worktype_1_tv)).getCurrentTextColor());
        assertEquals(R.drawable.type_rotary_select,
                shadowOf(a.findViewById(R.id.worktypeset).getBackground()).getCreatedFromResId());
        assertEquals("500米范围查询到旋耕作业地块！", awaitToast());
        assertEquals(1, fills(a).size());
        assertEquals("VM180001", overlays(a, Marker.class).get(0).getTitle());
    }

    /** Locate tractor: the drawer lists the vehicles with a position; choosing one shows it, fits the map and searches round it. */
    @Test
    public void locateTractorChoosingAVehicleShowsItAndSearchesRoundIt() {
        RotationMapActivity a = open(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD, 0, 0);
        a.findViewById(R.id.tractorLocate).performClick();
        ListView list = a.findViewById(R.id.lv_leftDrawer);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        frame(a);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(list));
        assertEquals("鲁01-32001", list.getAdapter().getItem(0));
        assertEquals("鲁01-32002", list.getAdapter().getItem(1));
        forgetEarlierClicks(); // a person's second tap comes later than the throttle's 500 ms
        list.performItemClick(null, 1, 0);
        assertEquals("500米范围查询到深松作业地块！", awaitToast());
        frame(a);
        assertFalse(drawer.isDrawerOpen(list));
        Marker marker = overlays(a, Marker.class).get(0);
        assertEquals("VM180003", marker.getTitle());
        assertEquals("鲁01-32002", overlays(a, Text.class).get(0).getText());
        assertEquals(36.695, a.mBaiduMap.getMapStatus().target.latitude, 1e-6);
        assertEquals(117.47, a.mBaiduMap.getMapStatus().target.longitude, 1e-6);
        assertEquals(Collections.singletonList(0x8D0C5A0C), fills(a));
    }

    /** A position whose device is missing from the user's vehicles gets no drawer row: the one vehicle left is shown at once. */
    @Test
    public void locateTractorSkipsAPositionOfAnUnknownDevice() {
        RotationMapActivity a = open(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD, 0, 0);
        LocalDataSetApp.getCurrentUser().getVehicles().removeIf(v -> v.getVmeId().equals("VM180003"));
        a.findViewById(R.id.tractorLocate).performClick();
        ListView list = a.findViewById(R.id.lv_leftDrawer);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("鲁01-32001", list.getAdapter().getItem(0));
        assertEquals("500米范围未查询到深松作业地块！", awaitToast());
        assertEquals("VM180002", overlays(a, Marker.class).get(0).getTitle());
    }

    /** Tasks still running when the screen closes, a plot search and a vehicle list, draw nothing on the closed map. */
    @Test
    public void closingLeavesRunningQueriesUnused() {
        open(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD, 36.7120, 117.5360); // the user and fix; this test closes a second screen
        ActivityController<RotationMapActivity> controller = Robolectric.buildActivity(RotationMapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RotationMapActivity.class)).setup();
        List<Runnable> running = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(running::add); // tasks wait until the test runs them
        controller.get().findViewById(R.id.userLocate).performClick();
        forgetEarlierClicks();
        controller.get().findViewById(R.id.tractorLocate).performClick();
        assertEquals(2, running.size());
        controller.pause().stop().destroy();
        for (Runnable task : new ArrayList<>(running))
            task.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().mBaiduMap.getOverlays().isEmpty());
    }

    /** An owner without vehicles: the tractor mode says none is online and the drawer stays locked shut. */
    @Test
    public void locateTractorWithoutVehiclesSaysNoneIsOnline() {
        RotationMapActivity a = open(NO_VEHICLE_PHONE, NO_VEHICLE_PASSWORD, 0, 0);
        a.findViewById(R.id.tractorLocate).performClick();
        assertEquals("当前没有车辆在线,请稍后再进行请求！", awaitToast());
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(a.findViewById(R.id.lv_leftDrawer)));
        assertTrue(overlays(a, Marker.class).isEmpty());
    }

    /** Choose position: the panel opens, confirm marks the map centre and searches there; Back leaves the panel, clear empties the map. */
    @Test
    public void choosePositionConfirmSearchesAtTheCentreBackLeavesThePanel() {
        RotationMapActivity a = open(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD, 36.7120, 117.5360);
        View panel = a.findViewById(R.id.choose_position);
        TextView title = a.findViewById(R.id.title_text);
        a.findViewById(R.id.locatemyselfIV).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("自选位置", title.getText().toString());
        View map = a.findViewById(R.id.bMapView);
        touch(a, map.getWidth() / 2f, map.getHeight() / 2f, map.getWidth() / 2f, map.getHeight() / 2f + 150);
        LatLng centre = a.mBaiduMap.getMapStatus().target;
        assertTrue(centre.latitude > 36.7121);
        a.findViewById(R.id.confirmIB).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("500米范围查询到深松作业地块！", awaitToast());
        assertEquals(centre.toString(), overlays(a, Marker.class).get(0).getPosition().toString());
        assertFalse(fills(a).isEmpty());

        a.findViewById(R.id.tv_locatemyself).performClick();
        a.findViewById(R.id.title_back).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("地块查询", title.getText().toString());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.tv_clear).performClick();
        assertTrue(a.mBaiduMap.getOverlays().isEmpty());
        a.findViewById(R.id.title_back).performClick();
        assertTrue(a.isFinishing());
    }

    /** A tap inside a plot highlights it and shows its info window; a tap outside every plot takes both away. */
    @Test
    public void tapInsideAPlotShowsItsInfoWindow() {
        RotationMapActivity a = open(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD, 36.7133, 117.5358);
        a.findViewById(R.id.userLocate).performClick();
        awaitToast();
        View map = a.findViewById(R.id.bMapView);
        touch(a, map.getWidth() / 2f, map.getHeight() / 2f, map.getWidth() / 2f, map.getHeight() / 2f);
        assertTrue(fills(a).contains(0xFF008000));
        View info = a.mBaiduMap.getInfoWindow().getView();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals("农机编号：鲁01-31001", text(info, R.id.tv_vehicleCard));
        assertEquals("车主姓名：王建国", text(info, R.id.tv_ownerName));
        assertEquals("车主电话：13812345678", text(info, R.id.tv_Tel));
        assertTrue(text(info, R.id.tv_jobArea).matches("地块面积：[1-9][0-9.]*亩"));
        assertEquals("作业类型：深松作业", text(info, R.id.tv_jobType));
        assertEquals("作业日期：" + year + "-01-15", text(info, R.id.tv_date));
        assertEquals("地块位置：山东省济南市章丘区刁镇王家村", text(info, R.id.tv_address));

        touch(a, 10, 10, 10, 10);
        assertNull(a.mBaiduMap.getInfoWindow());
        assertFalse(fills(a).contains(0xFF008000));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The address label follows the map centre through the geocoder: the fix at first, then where the map is dragged. */
    @Test
    public void addressLabelFollowsTheMapCentre() {
        RotationMapActivity a = open(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD, 36.7120, 117.5360);
        TextView label = a.findViewById(R.id.locationTV);
        assertEquals("北纬36.712000 东经117.536000", label.getText().toString());
        View map = a.findViewById(R.id.bMapView);
        float cx = map.getWidth() / 2f, cy = map.getHeight() / 2f;
        touch(a, cx, cy, cx + 200, cy);
        LatLng centre = a.mBaiduMap.getMapStatus().target;
        assertTrue(centre.longitude < 117.5360);
        assertEquals(String.format(Locale.US, "北纬%.6f 东经%.6f", centre.latitude, centre.longitude),
                label.getText().toString());
    }
}
