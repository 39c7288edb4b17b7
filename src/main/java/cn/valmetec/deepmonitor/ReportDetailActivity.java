/*
 * Shows a list of work-detail records handed over in the launching intent, with the vehicle card
 * in the title. Each record is one semicolon-separated string; ReportDetailAdapter splits it per
 * row and fills four text views of a recycled row layout. The record's fifth field chooses which
 * values are shown.
 */
package cn.valmetec.deepmonitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportDetailActivity extends BaseActivity {
    private TitleLayout titleBar;
    private ListView dateList;
    private TextView vehicleCardView;
    private ReportDetailAdapter adapter;
    private LayoutInflater inflater = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        inflater = getLayoutInflater();
        titleBar = (TitleLayout)findViewById(R.id.titleBar);
        dateList = (ListView)findViewById(R.id.dateList);
        vehicleCardView = (TextView)findViewById(R.id.vehicleCard);

        final Intent intent = getIntent();
        String strVehicleCard = intent.getStringExtra("strVehicleCard");
        titleBar.setTitle("作业明细 — " + strVehicleCard);

        // The caller must supply "dataDetailArray"; Arrays.asList wraps the array as a fixed-size
        // list backed by it, which suffices because the adapter only reads.
        String[] data = intent.getStringArrayExtra("dataDetailArray");
        List<String> dataArray = Arrays.asList(data);
        adapter = new ReportDetailAdapter(dataArray);
        dateList.setAdapter(adapter);
    }

    /**
     * Adapts the list of raw record strings to rows; item ids are simply the positions.
     */
    private class ReportDetailAdapter extends BaseAdapter{
        private List<String> items = new ArrayList<>();
        public ReportDetailAdapter(List<String> items){
            this.items = items;
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows are inflated once and their child views cached in a ViewHolder tag;
            // recycled rows reuse the tag, so findViewById runs only on creation.
            if(convertView == null){
                View v = null;
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.report_mingxi_template, parent, false);
                holder.dateView = (TextView)v.findViewById(R.id.date);
                holder.standardView = (TextView)v.findViewById(R.id.standard);
                holder.areaView = (TextView)v.findViewById(R.id.area);
                holder.areaLabelView = (TextView)v.findViewById(R.id.area_label);

                v.setTag(holder);
                convertView = v;
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            // Each item needs at least 5 fields: date, vehicle card, standard, area, type. Fewer
            // fields throw ArrayIndexOutOfBoundsException.
            String[] s = items.get(position).split(";");

            holder.dateView.setText(s[0]);
            // Recycled rows keep the previous record's text and label visibility, so both are
            // reset here before the type-specific branch overwrites them.
            holder.standardView.setText("—");
            holder.areaLabelView.setVisibility(View.VISIBLE);

            // Type "1" shows the standard and the fourth field as is and hides the area label;
            // e.g. "D;V;S;A;1" gives standard S and area A.
            if(s[4].equals("1")){
                holder.standardView.setText(s[2]);
                holder.areaView.setText(s[3]);
                holder.areaLabelView.setVisibility(View.INVISIBLE);
            }else if(s[4].equals("5")) {
                holder.standardView.setText(s[2]);
                String[] temp = s[3].split("/");
                holder.areaView.setText(temp[2]);
            }else
            {
                // Any other type keeps the dash as standard and shows the same third "/" part, so
                // the fourth field needs at least three "/"-separated parts.
                String[] temp = s[3].split("/");
                holder.areaView.setText(temp[2]);
            }

            return convertView;
        }

        class ViewHolder{
            TextView dateView;
            TextView standardView;
            TextView areaView;
            TextView areaLabelView;
        }
    }
}
