/*
 * Shows a monthly work report: a list of month entries from the host activity, summary figures for
 * the selected year and month, and an overlay-area panel. onAttach stores the ReportHost and
 * onCreate builds the list adapter from its month list. onCreateView then binds the views and
 * reads the summary label map. It either shows the host's cached overlay stats or starts
 * StatsLoadTask, whose result reaches showOverlayStats on the UI thread. Row taps go back to the
 * host through onMonthSelected.
 */
package cn.valmetec.deepmonitor;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmetec.deepmonitor.Helpers.DateUtils;
import cn.valmetec.deepmonitor.Models.GpsFix;
import cn.valmetec.deepmonitor.Models.LocalDataSetApp;
import cn.valmetec.deepmonitor.Models.UserProfile;
import cn.valmetec.deepmonitor.api.ServerApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class SecondFragment extends Fragment {

    private LinearLayout headerLayout;
    private LinearLayout headerContentLayout;
    private ListView monthListView;
    private WorkMonthAdapter monthAdapter;

    /**
     * Set in onAttach; onCreate, onCreateView and the item click listener all call through it.
     */
    private ReportHost host;
    private LinearLayout overlayPanel;
    private TextView deadlineText;
    private TextView yearOverlayText;
    private TextView monthOverlayText;
    /**
     * Stored by onCreateView and used by the adapter's getView to inflate rows, so rows can only
     * be built after the view has been created.
     */
    private LayoutInflater inflater = null;

    public interface ReportHost {

        Map<String,String> getSummaryLabels();
        GpsFix getCurrentStats();
        List<String> getMonthList();
        void onMonthSelected(String selectedMonth);
    }


    /**
     * Sizes the list to show every row at once by measuring each adapter row and adding one
     * divider between each pair. For 3 rows of 40 px and a 2 px divider the height is 120 + 2*2 =
     * 124. An empty adapter gives 0, since Math.max keeps the divider count from going to -1. A
     * list with no adapter is left unchanged, so this must run after setAdapter.
     */
    private void adjustListHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int newHeight = 0;
        for (int index = 0; index < listAdapter.getCount(); index++) {
            View listItem = listAdapter.getView(index, null, listView);
            // UNSPECIFIED lets each row report its full unconstrained height.
            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            newHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = newHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));

        listView.setLayoutParams(layoutParams);
    }


	/**
	 * Fills the overlay panel from a stats entity; a null entity changes nothing. It writes to
	 * views found in onCreateView, so it may only run after that.
	 */
	public void showOverlayStats(GpsFix overlayEntity) {
        if (overlayEntity != null) {
			Date date = overlayEntity.getDeadlineDate();
			// A deadline of 0001-01-01 means there is no data for the year (formatDate gives
			// 1753-01-01 for it). The panel is still shown, but with zero areas.
			if (DateUtils.formatDate(date).equals("1753-01-01")) {
				deadlineText.setText("本年无重叠作业统计数据");

				overlayPanel.setVisibility(View.VISIBLE);
				yearOverlayText.setText("0亩");
				monthOverlayText.setText("0亩");
			} else {
				deadlineText.setText("截止" + DateUtils.formatChineseDate(date) + "重叠作业统计");
				// Areas above 10000 are divided by 10000 and shown with one decimal and the 万
				// unit; 10000 itself and below are shown as they are.
				if(overlayEntity.getYearOverlay() > 10000) {
					yearOverlayText.setText(String.format("%.1f万亩", overlayEntity.getYearOverlay() / 10000));
				} else {
					yearOverlayText.setText(overlayEntity.getYearOverlay() + "亩");
				}
				if(overlayEntity.getMonthOverlay() > 10000) {
					monthOverlayText.setText(String.format("%.1f万亩", overlayEntity.getMonthOverlay() / 10000));
				} else {
					monthOverlayText.setText(overlayEntity.getMonthOverlay() + "亩");
				}

				overlayPanel.setVisibility(View.VISIBLE);
			}
		}
	}

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // The fragment cannot work without a ReportHost, so any other context fails at once with
        // ClassCastException.
        if (context instanceof ReportHost) {
            host = (ReportHost) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement ReportHost");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Relies on host having been set in onAttach, which Android runs before onCreate; the
        // adapter keeps this list as given.
        List<String> workMonthList = host.getMonthList();
        monthAdapter = new WorkMonthAdapter(workMonthList);
    }

    /**
     * Inflate the layout for this fragment
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_second, container, false);
        // Kept for WorkMonthAdapter.getView, which has no inflater of its own.
        this.inflater = inflater;

        this.headerLayout = (LinearLayout)view.findViewById(R.id.ll_list_header);
        this.headerContentLayout = (LinearLayout)view.findViewById(R.id.ll_header_content);

        monthListView = (ListView) view.findViewById(R.id.lv_work_month);
        monthListView.setAdapter(monthAdapter);
        monthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

                // Send the event to the host activity
                String selectedMonth = (String) monthAdapter.getItem(i);
                host.onMonthSelected(selectedMonth);
            }
        });
        // Runs after setAdapter so the measured height covers all month rows.
        adjustListHeight(monthListView);

        // The map must hold the year and month keys used below. When stats must be loaded they are
        // parsed as integers, so non-numeric values would throw.
        Map<String,String> summaryLabels = host.getSummaryLabels();

        TextView monthText = (TextView)view.findViewById(R.id.tv_current_month);
        monthText.setText(summaryLabels.get("选择年") + "年" + summaryLabels.get("选择月"));

        TextView vehicleCount = (TextView)view.findViewById(R.id.tv_vehicle_count);
        vehicleCount.setText(summaryLabels.get("作业农机"));
        TextView totalDist = (TextView)view.findViewById(R.id.tv_work_dist);
        totalDist.setText(summaryLabels.get("作业里程"));
        TextView totalHour = (TextView)view.findViewById(R.id.tv_work_hour);
        totalHour.setText(summaryLabels.get("作业时长"));
        TextView standRate = (TextView)view.findViewById(R.id.tv_stand_rate);
        standRate.setText(summaryLabels.get("达标率"));


        //get overlay data
        monthOverlayText = (TextView)view.findViewById(R.id.tv_month_overlay);
        yearOverlayText = (TextView)view.findViewById(R.id.tv_year_overlay);
        deadlineText = (TextView)view.findViewById(R.id.tv_deadline_data);
        // These lookups must come before the stats branch, since showOverlayStats writes to these
        // views.
        overlayPanel = (LinearLayout) view.findViewById(R.id.ll_overlay_panel);

        TextView dateMonthText = (TextView)view.findViewById(R.id.tv_date_month);
        TextView dateYearText = (TextView)view.findViewById(R.id.tv_date_year);
        dateMonthText.setText(summaryLabels.get("选择月") + "月重叠:");
        dateYearText.setText(summaryLabels.get("选择年") + "年重叠:");

        GpsFix overall = host.getCurrentStats();
        if(overall == null) {
            // no cached stats: load them for the selected year and month
            UserProfile user = LocalDataSetApp.getCurrentUser();
            // Loaded off the main thread; the panel keeps its layout state until the task finishes
            // with a non-null result.
            new StatsLoadTask(user.getOwnerId(),
                    Integer.parseInt(summaryLabels.get("选择年")),
                    Integer.parseInt(summaryLabels.get("选择月"))).execute();
        } else {
            showOverlayStats(overall);
        }

        return view;
    }

    /**
     * Fetches overlay stats for one owner, year and month; as an inner class it writes its result
     * straight into this fragment's views.
     */
    public class StatsLoadTask extends AsyncTask<Void, Integer, GpsFix> {

        private String ownerId;
        private int year;
        private int month;
        public StatsLoadTask(String ownerId, int year, int month ) {
            super();
            this.ownerId = ownerId;
            this.year = year;
            this.month = month;
        }


        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }


        @Override
        protected GpsFix doInBackground (Void... params)
        {
            ServerApi serverApi = new ServerApi();
            // Runs on a background thread, so the server call does not block the UI.
            return serverApi.getVehicleOverlay(ownerId, year, month);
        }


        @Override
        protected void onPostExecute(GpsFix result)
        {
            // Called on the UI thread; a null result leaves the panel unchanged.
            if(result != null) {
                showOverlayStats(result);
            }
        }
    }


    /**
     * Turns the host's month strings into list rows; item ids are the row positions.
     */
    private class WorkMonthAdapter extends BaseAdapter
    {

        List<String> workMonthList = new ArrayList<String>();

        public WorkMonthAdapter(List<String> list) {
            // Replaces the empty default list with the caller's list.
            workMonthList = list;
        }


        @Override
        public int getCount() {
            return workMonthList.size();
        }


        @Override
        public Object getItem (int i) {
            return workMonthList.get(i);
        }


        @Override
        public long getItemId (int position) {
            return position;
        }


        @Override
        public View getView (int position, View convertView, ViewGroup parent)
        {
            // A recycled row keeps its holder in its tag, so findViewById runs only when a row is
            // first inflated.
            WorkMonthAdapter.ItemHolder holder;
            if (convertView == null) {
                holder = new WorkMonthAdapter.ItemHolder();
                convertView = inflater.inflate(R.layout.report_total_template, parent, false);

                holder.vehicleCardText = convertView.findViewById(R.id.vehicleCard);
                holder.standardText = convertView.findViewById(R.id.standard);
                holder.areaText = convertView.findViewById(R.id.area);
                holder.areaLabel = convertView.findViewById(R.id.tv_area_label);
                holder.typeIcon = convertView.findViewById(R.id.iv_jobType);

                convertView.setTag(holder);
            }
            else {
                holder = (WorkMonthAdapter.ItemHolder)convertView.getTag();
            }

            String sourceString = workMonthList.get(position);
            // Each entry needs at least four ';'-separated fields: vehicle card text, standard
            // text, area text and a type code. The area field needs at least three '/'-separated
            // parts, since that split runs for every type.
            String[] details = sourceString.split(";");
            holder.vehicleCardText.setText(details[0]);
            // Standard text and label visibility are reset on every call because a recycled row
            // may still hold the values set for type 1.
            holder.standardText.setText("—");
            holder.areaLabel.setVisibility(View.VISIBLE);
            // For example "A;B;x/y/z;0" shows card A, a dash for standard, area z and the type_vmc
            // icon.
            holder.areaText.setText(details[2].split("/")[2]);
            switch (details[3]) {
                case "0":
                    holder.typeIcon.setImageResource(R.drawable.type_vmc);
                    break;

                // Only type 1 shows the standard field and the whole area field, and hides the
                // area label.
                case "1":
                    holder.typeIcon.setImageResource(R.drawable.type_sub);
                    holder.standardText.setText(details[1]);
                    holder.areaText.setText(details[2]);
                    holder.areaLabel.setVisibility(View.GONE);
                    break;

                case "2":
                    holder.typeIcon.setImageResource(R.drawable.type_harvest);
                    break;

                case "3":
                    holder.typeIcon.setImageResource(R.drawable.type_spray);
                    break;

                case "4":
                    holder.typeIcon.setImageResource(R.drawable.type_rice);
                    break;

                case "5":
                    holder.typeIcon.setImageResource(R.drawable.type_soil);
                    break;

                case "6":
                    holder.typeIcon.setImageResource(R.drawable.type_straw);
                    break;

                case "7":
                    holder.typeIcon.setImageResource(R.drawable.type_platsoil);
                    break;

                case "8":
                    holder.typeIcon.setImageResource(R.drawable.type_rotary);
                    break;

                case "9":
                    holder.typeIcon.setImageResource(R.drawable.type_seeder);
                    break;

                // Any other code leaves the icon as it was.
                default:
                    break;

            }

            return convertView;
        }


        class ItemHolder
        {
            TextView vehicleCardText;
            TextView standardText;
            TextView areaText;
            TextView areaLabel;
            ImageView typeIcon;
        }
    }
}
