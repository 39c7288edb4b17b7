/*
 * Shows one vehicle card's work statistics for a chosen month, with a detail tab listing records
 * by day and a report tab summarising them per vehicle card and job type. Choosing a month calls
 * loadData, which starts two background tasks. RecordLoadTask reads the month's records from a
 * local database, falls back to a ServerApi request, and saves finished past months locally.
 * ReportLoadTask fetches a GpsFix overview from the server. When records arrive they replace the
 * shared workRecords list and the detail tab is selected again; getMonthList, getSummaryLabels,
 * getCurrentStats, buildReportLines and buildDetailLines all format that same list or the stored
 * GpsFix.
 */
package cn.valmetec.deepmonitor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.valmetec.deepmonitor.Helpers.VehicleWorkDateComparator;
import cn.valmetec.deepmonitor.Helpers.DateUtils;
import cn.valmetec.deepmonitor.Helpers.LogUtils;
import cn.valmetec.deepmonitor.Helpers.VehicleWorkDbHelper;
import cn.valmetec.deepmonitor.Models.LocalDataSetApp;
import cn.valmetec.deepmonitor.Models.GpsFix;
import cn.valmetec.deepmonitor.Models.FieldTaskSummary;
import cn.valmetec.deepmonitor.api.ServerApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkStatActivity extends FragmentActivity implements SecondFragment.ReportHost {

    String logTag = "WorkStatActivity";
    String vehicleCard;
    /**
     * The month is 1-based, as it is taken from Calendar.MONTH plus one, and the pair selects what
     * both load tasks fetch.
     */
    int selectedYear, selectedMonth;
    boolean monthChanged;
    private Context appContext;
    View progressView;
    TextView yearTextView, monthTextView, jobAreaTextView, qualifiedAreaTextView, plotAreaTextView, detailTextView, reportTextView;
    LinearLayout dateLayout;
    private Fragment currentFragment;
    private String currentFragmentName;
    private RecordLoadTask recordLoadTask = null;
    /**
     * Stays null until the first non-empty load; a later empty load clears it in place rather than
     * setting it to null.
     */
    private List<FieldTaskSummary> workRecords = null;
    List<String> stringListU = new ArrayList<>(), stringListV = new ArrayList<>(), stringListW = new ArrayList<>();
    TextView marqueeTextView;
    private FragmentManager fragmentManager;

    /**
     * Running totals over all records, reset and refilled by buildReportLines and shown in the
     * three area text views.
     */
    double totalArea = 0, totalDeduction = 0, totalTargetArea = 0;
    /**
     * Last result of ReportLoadTask, null until that task finishes or when the server returns
     * null.
     */
    GpsFix reportData = null;

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the array
     * directly, and the clamp keeps any lower value at index 0. A null date gives today's weekday.
     */
    public static String weekdayName(Date date) {
        final String[] weekDays = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        int tag = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return weekDays[tag < 0 ? 0 : tag];
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set before the fade starts so a fade-in can be seen, and the end
            // listener sets it again once the fade finishes.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Must run after setContentView, because it looks up views from the layout and then starts the
     * first load.
     */
    private void initViews() {
        progressView = findViewById(R.id.requestworkstat_progress);

        yearTextView = (TextView) findViewById(R.id.year_textview);
        monthTextView = (TextView) findViewById(R.id.month_TextView);
        dateLayout = (LinearLayout) findViewById(R.id.date_layout);
        dateLayout.setOnClickListener(tabClickListener);
        monthTextView.setOnClickListener(tabClickListener);

        jobAreaTextView = (TextView) findViewById(R.id.jobarea_TextView);
        qualifiedAreaTextView = (TextView) findViewById(R.id.jobareang_TextView);
        plotAreaTextView = (TextView) findViewById(R.id.plotarea_TextView);

        detailTextView = (TextView) findViewById(R.id.mingxi_textview);
        detailTextView.setOnClickListener(tabClickListener);

        reportTextView = (TextView) findViewById(R.id.baobiao_textview);
        reportTextView.setOnClickListener(tabClickListener);

        // 获取年份和月份
        final Calendar calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        // These two text views are parsed back to numbers by showMonthPicker to open the dialog on
        // the shown month, so they must hold plain digits.
        yearTextView.setText(new SimpleDateFormat("yyyy").format(new Date()));
        monthTextView.setText(new SimpleDateFormat("MM").format(new Date()));
        monthChanged = false;

        fragmentManager = getSupportFragmentManager();

        // vehicleCard must be set before loadData, which passes it to both tasks.
        vehicleCard = LocalDataSetApp.getCurrentUser().getOwnerId();

        // loadData needs progressView and vehicleCard, and both are set above.
        loadData();

        marqueeTextView = (TextView) findViewById(R.id.marqueeTv);
    }

    // 切换到 明细 或 报表
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // onRecordsLoaded also calls this listener directly with detailTextView, so the detail
            // tab is selected again after every load.
            switch (v.getId()) {
                case R.id.date_layout:
                case R.id.month_TextView:
                    showMonthPicker();
                    break;
                case R.id.mingxi_textview: // Tab一
                    detailTextView.setBackgroundColor(Color.WHITE);
                    detailTextView.setTextColor(Color.parseColor("#000000"));
                    reportTextView.setBackgroundColor(Color.parseColor("#5A5C68"));
                    reportTextView.setTextColor(Color.WHITE);

                    // switch fragment
                    currentFragment = new FirstFragment();
                    // A new fragment replaces the old one on every click, so selecting a tab again
                    // rebuilds it from the current data.
                    transaction.replace(R.id.list_linear, currentFragment);
                    transaction.commit();
                    // ReportLoadTask checks this name before casting currentFragment to
                    // SecondFragment.
                    currentFragmentName = "FirstFragment";
                    break;

                case R.id.baobiao_textview: // Tab二
                    reportTextView.setBackgroundColor(Color.WHITE);
                    reportTextView.setTextColor(Color.parseColor("#000000"));
                    detailTextView.setBackgroundColor(Color.parseColor("#5A5C68"));
                    detailTextView.setTextColor(Color.WHITE);

                    // switch fragment
                    currentFragment = new SecondFragment();
                    transaction.replace(R.id.list_linear, currentFragment);
                    // Only the report tab transaction is added to the back stack.
                    transaction.addToBackStack("");
                    transaction.commit();
                    currentFragmentName = "SecondFragment";
                    break;
            }
        }
    };

    // Sums each run of records with the same date into the first record of that run
    private void aggregateByDate() {
        // Equal dates are only found when adjacent, so workRecords must already be sorted by date,
        // as buildReportLines does. Per-day totals go into dayJobArea, dayJobAreaNg and
        // dayPlotArea. The raw fields are left untouched, so running this
        // again gives the same result. An empty list or a null date throws, and the exception is
        // swallowed.
        try {
            Double jobArea = 0.0, jobAreaNg = 0.0, plotArea = 0.0;
            int runStart = 0;
            // date1 starts at the first record's date, so record 0 always begins the first run.
            Date date1 = workRecords.get(0).getJobDate();
            for (int i = 0; i < workRecords.size(); i++) {
                Date date2 = workRecords.get(i).getJobDate();
                if (date1.equals(date2)) {
                    jobArea += workRecords.get(i).getJobArea();
                    jobAreaNg += workRecords.get(i).getJobAreaNg();
                    plotArea += workRecords.get(i).getPlotArea();
                    // Each record is zeroed as it joins a run, so only the run's first record
                    // keeps nonzero totals, and those are written when the run ends.
                    workRecords.get(i).setDayJobArea(0.0);
                    workRecords.get(i).setDayJobAreaNg(0.0);
                    workRecords.get(i).setDayPlotArea(0.0);
                } else if (i == 0) {
                    continue;
                } else {
                    // The run that just ended is written to its first record. Example: jobArea
                    // 2, 3, 4 on dates D1, D1, D2 leaves dayJobArea 5, 0, 4.
                    workRecords.get(runStart).setDayJobArea(jobArea);
                    workRecords.get(runStart).setDayJobAreaNg(jobAreaNg);
                    workRecords.get(runStart).setDayPlotArea(plotArea);
                    jobArea = 0.0;
                    jobAreaNg = 0.0;
                    plotArea = 0.0;
                    runStart = i;
                    jobArea += workRecords.get(i).getJobArea();
                    jobAreaNg += workRecords.get(i).getJobAreaNg();
                    plotArea += workRecords.get(i).getPlotArea();
                }
                // The last run never meets a date change, so its totals are written when the loop
                // reaches the final record.
                if (i == workRecords.size() - 1) {
                    workRecords.get(runStart).setDayJobArea(jobArea);
                    workRecords.get(runStart).setDayJobAreaNg(jobAreaNg);
                    workRecords.get(runStart).setDayPlotArea(plotArea);
                }
                date1 = date2;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * One line per distinct vehicleCard plus jobType. Groups whose summed area is not above 1e-6
     * are left out. Example: area 10, deduction 2, target 12 gives
     * "code;80.0%;12.0/8.0/10.0;jobType".
     */
    @Override
    // 报表列表
    public List<String> getMonthList() {
        List<String> reportLines = new ArrayList<>();
        List<String> reportGroupList = new ArrayList<>();
        if (workRecords != null && workRecords.size() > 0) {
            for (int i = 0; i < workRecords.size(); i++) {
                String vehicleCard = workRecords.get(i).getVehicleCard();
                int jobType = workRecords.get(i).getJobType();
                String group = vehicleCard + jobType;
                if (!reportGroupList.contains(group)) {
                    reportGroupList.add(group);
                    Double totalArea = 0.0, jobAreaNg = 0.0, plotArea = 0.0;
                    // A full rescan is made for each new group, so the work grows with the square
                    // of the record count.
                    for (int j = 0; j < workRecords.size(); j++) {
                        if (workRecords.get(j).getVehicleCard().equals(vehicleCard) && workRecords.get(j).getJobType() == jobType) {
                            totalArea += workRecords.get(j).getJobArea();
                            jobAreaNg += workRecords.get(j).getJobAreaNg();
                            plotArea += workRecords.get(j).getPlotArea();
                        }
                    }

                    Double percentage = 0.0;
                    if (totalArea > 1e-6) {
                        percentage = (totalArea - jobAreaNg) / totalArea;
                        // onMonthSelected reads field 0 and field 3 of this ';'-separated line.
                        // The field order must hold, and vehicle cards must not contain ';'.
                        String monthItem = String.format("%s;%.1f%%;%.1f/%.1f/%.1f;%s", vehicleCard, percentage * 100, plotArea, totalArea - jobAreaNg, totalArea, jobType);
                        reportLines.add(monthItem);
                    }
                }
            }
        }
        return reportLines;
    }

    // 报表明细
    public List<String> buildDetailLines(String vehicleCard, int jobType) {
        // One line per matching record, not summed. Records whose area is not above 1e-6 are
        // skipped. avgDeep is divided by 10 for display in 厘米.
        List<String> detailList = new ArrayList<>();
        if (workRecords != null && workRecords.size() > 0) {
            Double totalArea = 0.0, jobAreaNg = 0.0, avgDeep = 0.0, plotArea = 0.0;
            for (int j = 0; j < workRecords.size(); j++) {
                if (workRecords.get(j).getVehicleCard().equals(vehicleCard) && workRecords.get(j).getJobType() == jobType) {
                    // Each matching record's values overwrite the previous ones.
                    totalArea = workRecords.get(j).getJobArea();
                    jobAreaNg = workRecords.get(j).getJobAreaNg();
                    avgDeep = workRecords.get(j).getAvgDeep();
                    plotArea = workRecords.get(j).getPlotArea();
                    if (totalArea > 1e-6) {
                        String detail = String.format("%s;%s;%.1f厘米;Plot%.1fArea/%.1f/%.1f;%s", DateUtils.formatDate(workRecords.get(j).getJobDate()), vehicleCard, avgDeep / 10, plotArea, totalArea - jobAreaNg, totalArea, jobType);
                        // The markers around the target field let a zero target be found and
                        // replaced by "-", and then the markers that remain are removed. For
                        // example, target 0 with qualified 8 and area 10 gives "-/8.0/10.0", and
                        // target 3 gives "3.0/8.0/10.0".
                        detail = detail.replace("Plot0.0Area", "-").replace("Plot", "").replace("Area", "");
                        detailList.add(detail);
                    }
                }
            }
        }

        return detailList;
    }

    @Override
    // 点击报表后查看明细
    public void onMonthSelected(String monthString) {
        // Expects the line format built by getMonthList: field 0 is the vehicle card and field 3 is
        // the integer jobType.
        String[] monthParts = monthString.split(";");
        String vehicleCard = monthParts[0];
        // Integer.parseInt throws if field 3 is not a plain integer, and a line with fewer than
        // four fields throws on indexing.
        int jobType = Integer.parseInt(monthParts[3]);
        List<String> detailList = buildDetailLines(vehicleCard, jobType);
        String[] detailArray = new String[detailList.size()];
        detailList.toArray(detailArray);

        Intent intent = new Intent(this, ReportDetailActivity.class);
        // The lines are passed to ReportDetailActivity as a String[] extra, with the card under
        // strVehicleCard.
        intent.putExtra("dataDetailArray", detailArray);
        intent.putExtra("strVehicleCard", vehicleCard);
        startActivity(intent);
    }

    @Override
    // 报表标签
    public Map<String, String> getSummaryLabels() {
        Map<String, String> data = new HashMap<>();

        Double mileage = 0.0, workTime = 0.0, planArea = 0.0, jobArea = 0.0, jobAreaNg = 0.0, qualifiedRate = 0.0;
        List<String> vehicleList = new ArrayList<>();
        int numVehicle = 0;
        if (workRecords != null && workRecords.size() > 0) {
            for (int j = 0; j < workRecords.size(); j++) {
                FieldTaskSummary item = workRecords.get(j);
                // Vehicles are counted by distinct vme id, while the distance, hours and areas add
                // up over every record.
                if (!vehicleList.contains(item.getVmeId()))
                    vehicleList.add(item.getVmeId());
                mileage += item.getWorkDist();
                workTime += item.getJobHour();
                jobArea += item.getJobArea();
                jobAreaNg += item.getJobAreaNg();
            }
            numVehicle = vehicleList.size();
        }

        data.put("作业农机", numVehicle + "辆");
        // Above 10000 the distance is divided by 1000 and shown in 公里, otherwise in 米. For
        // example, 12345 shows "12.3公里" and 9000 shows "9000.0米".
        if (mileage > 10000)
            data.put("作业里程", String.format("%.1f公里", mileage / 1000));
        else
            data.put("作业里程", String.format("%.1f米", mileage));

        // Math.floor drops the fraction before the int cast. For example, 25500 hours shows
        // "25千小时" and 7.9 shows "7小时".
        if (workTime > 10000)
            data.put("作业时长", ((int) Math.floor(workTime / 1000)) + "千小时");
        else
            data.put("作业时长", ((int) Math.floor(workTime)) + "小时");

        // An area below 0.1 gives a rate of 0 instead of a ratio of very small numbers. For
        // example, area 10 with 2 not qualified gives "80.0%".
        if (jobArea < 0.1) qualifiedRate = 0.0;
        else qualifiedRate = (jobArea - jobAreaNg) / jobArea;
        data.put("达标率", String.format("%.1f", qualifiedRate * 100) + "%");

        // The year and month are passed as plain numbers; the month is not zero-padded here.
        data.put("选择年", "" + selectedYear);
        data.put("选择月", "" + selectedMonth);

        return data;
    }

    @Override
    public GpsFix getCurrentStats() {
        return this.reportData;
    }

    // 从服务器抓取地块数据任务
    public class RecordLoadTask extends AsyncTask {

        private final String vehicleCard;
        private final int year;
        private final int month;

        RecordLoadTask(String vehicleCard, int year, int month) {

            this.vehicleCard = vehicleCard;
            this.year = year;
            this.month = month;
        }

        /**
         * Runs on the background thread through doInBackground. A null from the local query is
         * taken to mean the month is not stored locally, so the server is asked instead.
         */
        protected List<FieldTaskSummary> loadRecords(final Void... params) {
            // appContext must already be set, which onCreate does before initViews starts the
            // first load.
            VehicleWorkDbHelper helper = new VehicleWorkDbHelper(appContext, null);
            SQLiteDatabase db = helper.getWritableDatabase();
            List<FieldTaskSummary> data = helper.queryVehicleWork(db, vehicleCard, year, month);
            if (data == null) {
                ServerApi api = new ServerApi();
                data = api.getVehiclesWork(vehicleCard, year, month);
                // 月份小于当前月，且有数据
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
                // Only months before the current one are saved, so the current month is fetched
                // from the server on each load. For example, with current month 5 of the same
                // year, month 4 is saved and month 5 is not.
                if (year < currentYear || (year == currentYear && month < currentMonth)) {
                    if (data != null)
                        helper.saveVehicleWork(data, vehicleCard);
                }
            }
            // The helper is closed on both the local and the server path before the data is
            // returned.
            helper.close();
            return data;
        }

        @Override
        protected void onPreExecute() {
            LogUtils.logInfo(logTag, "onPreExecute() called");
        }

        /**
         * AsyncTask is used here without type arguments, so the list travels as an Object and
         * onPostExecute casts it back.
         */
        @Override
        protected Object doInBackground(final Object[] params) {
            return loadRecords();
        }

        @Override
        protected void onCancelled() {
            // Only the spinner is hidden; workRecords and the text views are left as they were.
            showProgress(false);
        }

        /**
         * A null or empty result zeroes the summary labels and empties the list. The detail tab is then
         * re-selected in every case, so its fragment rebuilds from workRecords.
         */
        protected void onRecordsLoaded(final List<FieldTaskSummary> workRecordList) {
            showProgress(false);
            if (workRecordList == null || workRecordList.size() == 0) {
                Toast.makeText(getApplicationContext(), "当月无统计信息！", Toast.LENGTH_SHORT).show();
                jobAreaTextView.setText("0.0");
                qualifiedAreaTextView.setText("0.0");
                plotAreaTextView.setText("0.0");
                // The list is cleared rather than set to null, so later calls to getMonthList,
                // getSummaryLabels and buildReportLines see an empty list and return empty
                // results.
                if (workRecords != null) workRecords.clear();
            } else if (workRecordList.size() > 0) {
                // The loaded list itself becomes workRecords, and later sorting and field updates
                // change it in place.
                workRecords = workRecordList;
            }
            tabClickListener.onClick(detailTextView);
        }

        @Override
        protected void onPostExecute(final Object workRecordList) {
            onRecordsLoaded((List<FieldTaskSummary>) workRecordList);
        }
    }

    /**
     * Sorts workRecords in place by the comparator and then reverses it, fills in the per-day
     * totals, and returns one formatted line per record. It also refills the running totals and
     * writes them to the three area text views, so it must run on the main thread. The sort has to
     * come before aggregateByDate, which only merges equal dates that sit next to each other.
     */
    public List<String> buildReportLines() {
        List<String> result = new ArrayList<>();
        if (workRecords != null && workRecords.size() > 0) {
            VehicleWorkDateComparator comparator = new VehicleWorkDateComparator();
            Collections.sort(workRecords, comparator);
            Collections.reverse(workRecords);

            // Starting from the current moment, which is not expected to match a job date, makes
            // the first row start a new day.
            Date previousDate = new Date(System.currentTimeMillis());
            // The totals are reset so that repeated calls do not add onto the previous sums.
            totalArea = totalDeduction = totalTargetArea = 0.0;
            aggregateByDate();
            for (int j = 0; j < workRecords.size(); j++) {
                Date defaultDate = workRecords.get(j).getJobDate();
                if (previousDate.equals(defaultDate)) {
                    // newDay 0 means the row is on the same day as the row above, and 1 means a
                    // new day starts here. The list uses this to alternate backgrounds per day.
                    workRecords.get(j).setNewDay(0);    // 设置日期为0时，同一天的列表背景颜色不变
                } else {
                    workRecords.get(j).setNewDay(1);    // 设置日期为1时，同一天的列表背景颜色变色
                }
                totalArea += workRecords.get(j).getJobArea();
                totalDeduction += workRecords.get(j).getJobAreaNg();
                totalTargetArea += workRecords.get(j).getPlotArea();
                // Eight ';'-separated fields: day label, vehicle card, record target/qualified/area,
                // newDay, jobType, day target/qualified/area. Only the first row of a day holds
                // nonzero day totals. The other rows show "-" there.
                String item = String.format("%s;%s;Plot%.1fArea /%.1f /%.1f;%s;%s;Plot%.1fArea /%.1f /%.1f", new SimpleDateFormat("dd").format(defaultDate) + "日-" + weekdayName(defaultDate), workRecords.get(j).getVehicleCard(), workRecords.get(j).getPlotArea(), workRecords.get(j).getJobArea() - workRecords.get(j).getJobAreaNg(), workRecords.get(j).getJobArea(), workRecords.get(j).getNewDay(), workRecords.get(j).getJobType(), workRecords.get(j).getDayPlotArea(), workRecords.get(j).getDayJobArea() - workRecords.get(j).getDayJobAreaNg(), workRecords.get(j).getDayJobArea());
                // The same "-" rule as in buildDetailLines applies to both target fields here, so
                // a record with target 0.0 also shows "-" in its own field.
                item = item.replace("Plot0.0Area", "-").replace("Plot", "").replace("Area", "");
                result.add(item);
                previousDate = defaultDate;
            }
            jobAreaTextView.setText(String.format("%.1f", totalArea));
            qualifiedAreaTextView.setText(String.format("%.1f", totalArea - totalDeduction));
            plotAreaTextView.setText(String.format("%.1f", totalTargetArea));
        }
        return result;
    }

    public void showMonthPicker() {

        // The dialog opens on the month that is currently shown, read back from the two text
        // views.
        MonthPickerDialog picker = new MonthPickerDialog(this, Integer.parseInt(yearTextView.getText().toString()), Integer.parseInt(monthTextView.getText().toString()));

        picker.setOnMonthPickedListener(new MonthPickerDialog.OnMonthPickedListener() {
            @Override
            public void onMonthPicked(String date) {
                // The picked string must hold the year before 年 and the month between 年 and 月;
                // Integer.parseInt throws if either part is not a number.
                int year = Integer.parseInt(date.split("年")[0]);
                int index = date.indexOf("年");
                int month = Integer.parseInt(date.substring(index + 1, date.indexOf("月")));
                if (selectedYear == year && selectedMonth == month) {
                    monthChanged = false;
                } else {
                    monthChanged = true;
                    selectedYear = year;
                    selectedMonth = month;
                }
                // Data reloads even when the same month is picked again.
                loadData();
                yearTextView.setText(selectedYear + "");
                // Months below 10 are zero-padded to match the two-digit format set in initViews.
                if (selectedMonth < 10) {
                    monthTextView.setText("0" + selectedMonth);
                } else {
                    monthTextView.setText(selectedMonth + "");
                }
            }
        });

        picker.show();
    }

    /**
     * Starts a record load and a report load for the selected card and month. The spinner shown
     * here is hidden by RecordLoadTask when it finishes or is cancelled.
     */
    public void loadData() {
        showProgress(true);
        recordLoadTask = new RecordLoadTask(vehicleCard, selectedYear, selectedMonth);
        recordLoadTask.execute((Void) null);
        // 抓取报表
        new ReportLoadTask(vehicleCard, selectedYear, selectedMonth).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_stat);
        // Must be set before initViews, because the first RecordLoadTask opens the database with
        // this context.
        this.appContext = getBaseContext();

        // 修改标题
        TextView title = (TextView) this.findViewById(R.id.title_text);
        title.setText(R.string.wsta_modname);

        // 返回
        ImageView returnButton = (ImageView) this.findViewById(R.id.title_back);
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity, and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    public class ReportLoadTask extends AsyncTask {

        private String vehicleCard;
        private int year, month;

        public ReportLoadTask(String vehicleCard, int year, int month) {
            this.vehicleCard = vehicleCard;
            this.year = year;
            this.month = month;
        }

        /**
         * Always asks the server; unlike the records, this result is not stored locally.
         */
        protected GpsFix fetchReport(final Void... params) {
            ServerApi api = new ServerApi();
            return api.getVehicleOverlay(vehicleCard, year, month);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(final Object[] params) {
            return fetchReport();
        }

        protected void onReportLoaded(final GpsFix reportData) {
            // The result is stored even when the report tab is not showing, so getCurrentStats can
            // return it once that tab opens. If the report tab is showing, the result is pushed to
            // it at once.
            WorkStatActivity.this.reportData = reportData;
            if (currentFragmentName.equals("SecondFragment")) {
                ((SecondFragment) currentFragment).showOverlayStats(reportData);
            }
        }

        @Override
        protected void onPostExecute(final Object reportData) {
            onReportLoaded((GpsFix) reportData);
        }
    }
}
