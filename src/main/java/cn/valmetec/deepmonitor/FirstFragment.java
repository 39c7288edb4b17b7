/*
 * Lists work report rows for WorkStatActivity in a pull-to-refresh ListView. Rows are
 * semicolon-separated strings taken once from the activity's buildReportLines in onCreate.
 * WorkAdapter splits each row into its fields and picks an icon from the job type code in field 4.
 * Tapping a row, unless ClickThrottle rejects it as too fast, toasts the job type name for that
 * same code. Pulling to refresh calls the activity's loadData.
 */
package cn.valmetec.deepmonitor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.valmetec.deepmonitor.Helpers.ClickThrottle;
import cn.valmetec.deepmonitor.Helpers.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FirstFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private WorkAdapter adapter;
    private LayoutInflater inflater = null;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Cast in onCreate, so the fragment must be attached to a WorkStatActivity or the cast throws.
     */
    private WorkStatActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.logInfo("FirstFragment", "onCreate");
        super.onCreate(savedInstanceState);
        activity = (WorkStatActivity) getActivity();
        // The adapter holds the returned list itself rather than a copy. It is built before any
        // view exists so that onCreateView can attach it.
        adapter = new WorkAdapter(activity.buildReportLines());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for WorkAdapter.getView, which inflates rows with it, so rows can only be built
        // after this runs.
        this.inflater = inflater;
        View view = this.inflater.inflate(R.layout.fragment_first, container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sr_refresh);
        refreshLayout.setOnRefreshListener(this);

        listView = (ListView) view.findViewById(R.id.lv_work_detail);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!ClickThrottle.isClickTooFast("")) {
                    // Field 4 is the job type code, e.g. 'a;b;c/d/e;0;3;f' gives '3' and toasts
                    // the name for case 3. Codes outside 0–9 show dashes. A row with fewer than
                    // five fields makes line[4] throw.
                    String[] line = ((String) adapter.getItem(position)).split(";");
                    String name = "";
                    switch (line[4]) {
                        case "0": {
                            name = "VMC";
                        }
                        break;

                        case "1": {
                            name = "深松作业";
                        }
                        break;

                        case "2": {
                            name = "收获作业";
                        }
                        break;

                        case "3": {
                            name = "喷药作业";
                        }
                        break;

                        case "4": {
                            name = "插秧作业";
                        }
                        break;

                        case "5": {
                            name = "翻地作业";
                        }
                        break;

                        case "6": {
                            name = "秸秆还田";
                        }
                        break;

                        case "7": {
                            name = "平地作业";
                        }
                        break;

                        case "8": {
                            name = "旋耕作业";
                        }
                        break;

                        case "9": {
                            name = "播种作业";
                        }
                        break;

                        default: {
                            name = "————";
                        }
                        break;
                    }
                    Toast.makeText(activity, name, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    /**
     * Adapter over the raw row strings. Each row view caches its children in a ViewHolder tag, so
     * recycled views skip findViewById.
     */
    private class WorkAdapter extends BaseAdapter {

        private List<String> items = new ArrayList<>();

        public WorkAdapter(List<String> rawItems) {
            this.items = rawItems;
        }

        class ViewHolder {
            TextView dateText;
            TextView vehicleText;
            TextView jobAreaText;
            ImageView typeIcon;
            LinearLayout firstDayLayout;
            TextView dayJobAreaText;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A null convertView means there is nothing to recycle, so a row is inflated and its
            // holder stored as the tag. Otherwise the stored holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.mingxi_template, parent, false);
                holder.dateText = (TextView) convertView.findViewById(R.id.dateDday);
                holder.vehicleText = (TextView) convertView.findViewById(R.id.vehicleCard);
                holder.jobAreaText = (TextView) convertView.findViewById(R.id.jobArea);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_job_type);
                holder.dayJobAreaText = (TextView) convertView.findViewById(R.id.day_jobArea);
                holder.firstDayLayout = (LinearLayout) convertView.findViewById(R.id.firstDay);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String line = this.items.get(position);
            // Fields 0 to 5 are used below, so each row needs at least six; fields 0, 1 and 5 go
            // straight to the date, vehicle and day-area texts.
            String[] parts = line.split(";");
            holder.dateText.setText(parts[0]);
            holder.vehicleText.setText(parts[1]);
            // Shows the third '/'-separated piece of field 2, e.g. 'x/y/z' shows 'z'. The field
            // needs at least two '/' for index 2 to exist.
            String jobArea = parts[2].split("/")[2];
            holder.jobAreaText.setText(jobArea);
            holder.dayJobAreaText.setText(parts[5]);

            // Field 3 equal to '0' hides the first-day block and any other value shows it. Both
            // branches set visibility because a recycled view keeps the previous row's state.
            if (parts[3].equals("0")) {
                holder.firstDayLayout.setVisibility(View.GONE);
            } else {
                holder.firstDayLayout.setVisibility(View.VISIBLE);
            }

            // Uses the same codes as the click handler; unknown codes fall back to the type_sub
            // icon used for code 1.
            switch (parts[4]) {
                case "0": {
                    holder.typeIcon.setImageResource(R.drawable.type_vmc);
                }
                break;

                case "1": {
                    holder.typeIcon.setImageResource(R.drawable.type_sub);
                    // Type 1 rows replace the third piece with the whole field 2.
                    holder.jobAreaText.setText(parts[2]);
                }
                break;

                case "2": {
                    holder.typeIcon.setImageResource(R.drawable.type_harvest);
                }
                break;

                case "3": {
                    holder.typeIcon.setImageResource(R.drawable.type_spray);
                }
                break;

                case "4": {
                    holder.typeIcon.setImageResource(R.drawable.type_rice);
                }
                break;

                case "5": {
                    holder.typeIcon.setImageResource(R.drawable.type_soil);
                }
                break;

                case "6": {
                    holder.typeIcon.setImageResource(R.drawable.type_straw);
                }
                break;

                case "7": {
                    holder.typeIcon.setImageResource(R.drawable.type_platsoil);
                }
                break;

                case "8": {
                    holder.typeIcon.setImageResource(R.drawable.type_rotary);
                }
                break;

                case "9": {
                    holder.typeIcon.setImageResource(R.drawable.type_seeder);
                }
                break;

                default: {
                    holder.typeIcon.setImageResource(R.drawable.type_sub);
                }
                break;
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * Every row uses view type 0.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }


    @Override
    public void onRefresh() {
        // Delegates reloading to the hosting activity.
        activity.loadData();
    }
}
