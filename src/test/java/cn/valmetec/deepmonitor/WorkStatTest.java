/*
 * Robolectric tests of the work statistics screen. Each test signs in with an account from
 * AppTestSupport, opens WorkStatActivity and drives it through clicks, the month picker dialog and
 * the list adapters, then checks header totals, rows, toasts and the report tab. Waiting is shared
 * through reload: an action counts as done only once the tab in list_linear has been replaced and
 * the activity's current stats object has changed. open and pick therefore go through reload
 * before any assertion reads the screen. The cache test writes rows with VehicleWorkDbHelper
 * before opening the screen and queries the same helper afterwards.
 */
package cn.valmetec.deepmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.valmetec.deepmonitor.Helpers.VehicleWorkDbHelper;
import cn.valmetec.deepmonitor.Models.FieldTaskSummary;
import cn.valmetec.deepmonitor.Models.GpsFix;

import static cn.valmetec.deepmonitor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkStatTest {

    @Rule
    public final ServiceRule service = new ServiceRule();

    /**
     * Fixed when the test instance is made; every expected year, month and day of month below is
     * derived from this one value rather than read again.
     */
    private final Calendar today = Calendar.getInstance();
    /**
     * Null until open runs; tab() and reload treat null as no fragment and no stats, so the first
     * wait, inside open, needs both to appear.
     */
    private WorkStatActivity activity;

    @Before
    public void resetClickThrottle() {
        forgetEarlierClicks();
    }

    /** Runs the action, then waits for the records (a new tab fragment) and the overlay figures it reloads. */
    private void reload(Runnable action) {
        // Snapshots taken before the action; the wait compares by identity, so the reload must
        // install a different fragment and a different stats object.
        Fragment fragment = tab();
        GpsFix stats = activity == null ? null : activity.getCurrentStats();
        action.run();
        // Both conditions are required, since the records (the new tab) and the overlay figures
        // are reloaded separately.
        waitUntil(() -> tab() != fragment && activity.getCurrentStats() != stats);
    }

    private void open(String phone, String password) {
        signIn(phone, password);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkStatActivity.class);
        // The lambda assigns activity, so after it runs tab() and getCurrentStats read the new
        // activity while both snapshots were null; a null stats result keeps the wait going.
        reload(() -> activity = Robolectric.buildActivity(WorkStatActivity.class, intent).setup().get());
    }

    private Fragment tab() {
        // The detail tab and the report tab (SecondFragment) are both put in list_linear, so this
        // returns whichever one is shown.
        return activity == null ? null : activity.getSupportFragmentManager().findFragmentById(R.id.list_linear);
    }

    private void pick(int year, int month) {
        activity.findViewById(R.id.date_layout).performClick();
        // The date area's click shows the picker, taken here as the most recently shown dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        // Pickers are gathered in depth-first view order; the first is set as the year and the
        // second as the month, 1 to 12, as callers pass MONTH + 1.
        collect(dialog.getWindow().getDecorView(), pickers);
        pickers.get(0).setValue(year);
        pickers.get(1).setValue(month);
        reload(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
    }

    /**
     * Depth-first walk that stops at each NumberPicker without descending into it, so the picker's
     * own child views are never collected.
     */
    private static void collect(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static String text(View parent, int id) {
        // An id that is missing or not a TextView throws here, which fails the test.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String header() {
        // Joins the jobarea, jobareang and plotarea texts with "|", e.g. "76.0|70.3|82.0" for the
        // one-vehicle account's current month.
        return text(activity.getWindow().getDecorView(), R.id.jobarea_TextView) + "|"
                + text(activity.getWindow().getDecorView(), R.id.jobareang_TextView) + "|"
                + text(activity.getWindow().getDecorView(), R.id.plotarea_TextView);
    }

    private View row(ListView list, int position) {
        // Builds a fresh row from the adapter with no recycled view, so the ListView need not be
        // laid out; the row reflects the adapter's data at call time.
        return list.getAdapter().getView(position, null, list);
    }

    /** Current month from the service: header, rows newest first, day totals, icons, a tap's toast, pull-to-refresh. */
    @Test
    public void detailTabListsCurrentMonth() throws Exception {
        open(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD);
        // With no month picked, the screen shows today's year and zero-padded month.
        assertEquals("" + today.get(Calendar.YEAR), text(activity.getWindow().getDecorView(), R.id.year_textview));
        assertEquals(String.format("%02d", today.get(Calendar.MONTH) + 1), text(activity.getWindow().getDecorView(), R.id.month_TextView));
        assertEquals("76.0|70.3|82.0", header());

        ListView list = tab().getView().findViewById(R.id.lv_work_detail);
        assertEquals(3, list.getAdapter().getCount());
        // the 3rd (or today, when earlier) comes first; the 1st holds a 旋耕 (8) and a 深松 (1) record
        View first = row(list, 0), second = row(list, 1), third = row(list, 2);
        assertEquals("鲁01-31001", text(first, R.id.vehicleCard));
        assertEquals("30.0 /24.8 /28.4", text(first, R.id.jobArea));
        assertEquals(View.VISIBLE, first.findViewById(R.id.firstDay).getVisibility());
        // getCreatedFromResId tells which drawable resource the ImageView was given, so the icon's
        // job type can be checked.
        assertEquals(R.drawable.type_sub, shadowOf(((ImageView) first.findViewById(R.id.iv_job_type)).getDrawable()).getCreatedFromResId());
        assertEquals("12.0", text(second, R.id.jobArea));
        assertEquals(R.drawable.type_rotary, shadowOf(((ImageView) second.findViewById(R.id.iv_job_type)).getDrawable()).getCreatedFromResId());
        // When today is the 1st, all three records fall on one day and row 1 no longer opens a day
        // group, so its day header is checked only from the 2nd on.
        if (today.get(Calendar.DAY_OF_MONTH) > 1) {
            assertEquals(View.VISIBLE, second.findViewById(R.id.firstDay).getVisibility());
            assertTrue(text(second, R.id.dateDday).startsWith("01日-星期"));
            assertEquals("52.0 /45.5 /47.6", text(second, R.id.day_jobArea));
        }
        assertEquals(View.GONE, third.findViewById(R.id.firstDay).getVisibility());

        // Tapping row 1 toasts the job type named by its icon.
        list.performItemClick(second, 1, 1);
        assertEquals("旋耕作业", ShadowToast.getTextOfLatestToast());

        // pull-to-refresh: the listener the fragment set reloads the month into a new detail tab
        SwipeRefreshLayout refresh = tab().getView().findViewById(R.id.sr_refresh);
        // SwipeRefreshLayout exposes no getter for its listener, so reflection reads the private
        // mListener field and calls the fragment's own listener instead of simulating a drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        reload(() -> ((SwipeRefreshLayout.OnRefreshListener) getQuietly(listener, refresh)).onRefresh());
        assertEquals(3, ((ListView) tab().getView().findViewById(R.id.lv_work_detail)).getAdapter().getCount());
        // the current month is never cached
        VehicleWorkDbHelper db = new VehicleWorkDbHelper(RuntimeEnvironment.getApplication(), null);
        assertNull(db.queryVehicleWork(db.getReadableDatabase(), "37018101", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1));
    }

    /** Report tab: summary, one row per vehicle and job type, overlay figures (万亩 above 10000); a tap opens that vehicle's rows. */
    @Test
    public void reportTabSummarisesAndOpensVehicleRows() {
        open(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD);
        // baobiao_textview switches to the report tab; the wait also needs the fragment's view,
        // because its views are read right after.
        activity.findViewById(R.id.baobiao_textview).performClick();
        waitUntil(() -> tab() instanceof SecondFragment && tab().getView() != null);
        View report = tab().getView();
        int month = today.get(Calendar.MONTH) + 1;
        // Unlike the detail tab, the report tab shows the month without zero padding.
        assertEquals(today.get(Calendar.YEAR) + "年" + month, text(report, R.id.tv_current_month));
        assertEquals("2辆", text(report, R.id.tv_vehicle_count));
        assertEquals("23.9公里", text(report, R.id.tv_work_dist));
        assertEquals("28小时", text(report, R.id.tv_work_hour));
        assertEquals("95.2%", text(report, R.id.tv_stand_rate));
        assertEquals(View.VISIBLE, report.findViewById(R.id.ll_overlay_panel).getVisibility());
        assertTrue(text(report, R.id.tv_deadline_data).matches("截止" + today.get(Calendar.YEAR) + "年\\d\\d月\\d\\d日重叠作业统计"));
        assertEquals(month + "月重叠:", text(report, R.id.tv_date_month));
        // this year's two large 翻地 plots overlap by some 13500 亩
        assertTrue(text(report, R.id.tv_year_overlay).matches("\\d+\\.\\d万亩"));

        ListView list = report.findViewById(R.id.lv_work_month);
        // Three rows for the two vehicles counted above, because rows are per vehicle and job
        // type.
        assertEquals(3, list.getAdapter().getCount());
        View first = row(list, 0), second = row(list, 1);
        assertEquals("鲁01-32002", text(first, R.id.vehicleCard));
        assertEquals("90.9%", text(first, R.id.standard));
        assertEquals("125.0/107.5/118.3", text(first, R.id.area));
        assertEquals("鲁01-32001", text(second, R.id.vehicleCard));
        assertEquals("—", text(second, R.id.standard));
        assertEquals("80.0", text(second, R.id.area));

        list.performItemClick(first, 0, 0);
        // performItemClick only records the started intent in the shadow; the detail activity is
        // then built from that intent explicitly.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity rows = Robolectric.buildActivity(ReportDetailActivity.class, detail).setup().get();
        assertEquals("作业明细 — 鲁01-32002", text(rows.getWindow().getDecorView(), R.id.title_text));
        ListView dates = rows.findViewById(R.id.dateList);
        assertEquals(2, dates.getAdapter().getCount());
        View newest = row(dates, 0);
        assertTrue(text(newest, R.id.date).startsWith(String.format("%d-%02d-", today.get(Calendar.YEAR), month)));
        assertEquals("33.0厘米", text(newest, R.id.standard));
        assertEquals("70.0/62.0/66.0", text(newest, R.id.area));
    }

    /** Picking last month loads its records (and 米); a month without records toasts, zeroes the header, and shows the no-data overlay. */
    @Test
    public void monthPickerReloadsAndEmptyMonthZeroes() {
        open(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD);
        Calendar last = (Calendar) today.clone();
        last.add(Calendar.MONTH, -1);
        // Calendar.add rolls the year back, so in January this picks December of the year before.
        pick(last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1);
        assertEquals(String.format("%02d", last.get(Calendar.MONTH) + 1), text(activity.getWindow().getDecorView(), R.id.month_TextView));
        assertEquals("102.4|96.2|110.0", header());
        activity.findViewById(R.id.baobiao_textview).performClick();
        waitUntil(() -> tab() instanceof SecondFragment && tab().getView() != null);
        // Last month's distance reads in 米 (9200.0米), while the current month's reads in 公里
        // (23.9公里) in the report test.
        assertEquals("9200.0米", text(tab().getView(), R.id.tv_work_dist));

        // January 2000 is used as a month without records for this account.
        pick(2000, 1);
        assertEquals("当月无统计信息！", ShadowToast.getTextOfLatestToast());
        assertEquals("0.0|0.0|0.0", header());
        assertEquals(0, ((ListView) tab().getView().findViewById(R.id.lv_work_detail)).getAdapter().getCount());
        activity.findViewById(R.id.baobiao_textview).performClick();
        waitUntil(() -> tab() instanceof SecondFragment && tab().getView() != null);
        View report = tab().getView();
        // With no records, the report still shows the picked year and month, not today's.
        assertEquals("2000年1", text(report, R.id.tv_current_month));
        assertEquals("0辆", text(report, R.id.tv_vehicle_count));
        assertEquals("本年无重叠作业统计数据", text(report, R.id.tv_deadline_data));
        assertEquals("0亩", text(report, R.id.tv_year_overlay));
    }

    /** A month that loads as an empty list shows no rows and zero totals, not the month shown before. */
    @Test
    public void emptyMonthListReplacesShownMonth() {
        open(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD);
        Fragment shown = tab();
        // the replacement service answers a month without records with nil; a server's empty list arrives so
        activity.new RecordLoadTask(activity.vehicleCard, 2000, 1).onPostExecute(new ArrayList<FieldTaskSummary>());
        waitUntil(() -> tab() != shown && tab().getView() != null);
        assertEquals("0.0|0.0|0.0", header());
        assertEquals(0, ((ListView) tab().getView().findViewById(R.id.lv_work_detail)).getAdapter().getCount());
    }

    /** Records come from the owner's cache for that month, else from the service; only past months are cached. */
    @Test
    public void cacheIsReadFirstAndHoldsPastMonthsOnly() {
        Context context = RuntimeEnvironment.getApplication();
        VehicleWorkDbHelper db = new VehicleWorkDbHelper(context, null);
        Calendar last = (Calendar) today.clone();
        last.add(Calendar.MONTH, -1);
        // Setting day 10 after stepping back a month keeps both records inside their months
        // whatever today's day is.
        last.set(Calendar.DAY_OF_MONTH, 10);
        Calendar before = (Calendar) last.clone();
        before.add(Calendar.MONTH, -1);
        // Last month is cached under 37018101 with area 99.0; the month before is cached only
        // under 37018102, with 77.0.
        db.saveVehicleWork(List.of(record(last, 99.0)), "37018101");
        db.saveVehicleWork(List.of(record(before, 77.0)), "37018102");

        open(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD);
        pick(last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1);
        // The figures are those of the cached record (99.0 area, 100.0 plot area), so the service
        // was not asked for this month.
        assertEquals("99.0|90.0|100.0", header());
        // another owner's cached month is not this owner's: the service answers and the month is cached
        pick(before.get(Calendar.YEAR), before.get(Calendar.MONTH) + 1);
        assertEquals("48.1|45.4|52.0", header());
        // The service's two records for that month are now stored under this owner's key, while
        // the 77.0 row under the other key was not used.
        assertEquals(2, db.queryVehicleWork(db.getReadableDatabase(), "37018101", before.get(Calendar.YEAR), before.get(Calendar.MONTH) + 1).size());
        pick(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
        assertEquals("76.0|70.3|82.0", header());
        // Picking the current month loads it from the service again and leaves nothing stored for
        // it.
        assertNull(db.queryVehicleWork(db.getReadableDatabase(), "37018101", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1));
    }

    /**
     * One record on the given day with the given job area; the other figures are fixed, so the
     * plot area is always 100.0.
     */
    private static FieldTaskSummary record(Calendar day, double area) {
        FieldTaskSummary record = new FieldTaskSummary();
        record.setVmeId("VM180001");
        record.setVehicleCard("鲁01-31001");
        record.setJobDate(day.getTime());
        record.setJobArea(area);
        record.setJobAreaNg(9.0);
        record.setPlotArea(100.0);
        record.setJobType(2);
        return record;
    }

    /**
     * Wraps the checked IllegalAccessException in an AssertionError so the read can sit inside a
     * Runnable lambda, which cannot throw checked exceptions.
     */
    private static Object getQuietly(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
