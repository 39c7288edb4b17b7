/*
 * Lists the current user's vehicles and opens a detail screen for the one tapped. The activity
 * hands the profile's vehicle list to VehicleAdapter. For each row, the adapter shows the vehicle
 * card text and shows an alert icon once the expiry time has been reached. The item click listener
 * indexes that same list by position and passes the chosen VehicleInfo to TractorInfoActivity.
 */
package cn.valmetec.deepmonitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmetec.deepmonitor.Models.LocalDataSetApp;
import cn.valmetec.deepmonitor.Models.UserProfile;
import cn.valmetec.deepmonitor.Models.VehicleInfo;

import java.util.Date;
import java.util.List;

public class MyTractorActivity extends BaseActivity {
    private ListView vehicleList;
    /**
     * The profile's own list object, not a copy. Adapter rows and click positions both index into
     * it.
     */
    private List<VehicleInfo> vehicles;

    public class VehicleAdapter extends BaseAdapter{
        private List<VehicleInfo> vehicles;
        private Context context;

        /**
         * Caches the row's child views in the view's tag, so recycled rows skip the findViewById
         * lookups.
         */
        class ViewHolder
        {
            TextView vehicleName;
            TextView alertInfo;
            LinearLayout panel;
            ImageView alertIcon;
        }
        public VehicleAdapter(Context ctx, List<VehicleInfo> vecs) {
            vehicles = vecs;
            context = ctx;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A null convertView means no recycled row is available. Otherwise the cached holder
            // from the tag is reused.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView= LayoutInflater.from(context).inflate(R.layout.vehiclelist_template, parent, false);
                holder.vehicleName=(TextView)convertView.findViewById(R.id.vehicleCard);
                holder.alertInfo=(TextView)convertView.findViewById(R.id.alert_info);
                holder.panel=(LinearLayout)convertView.findViewById(R.id.panel);
                holder.alertIcon=(ImageView)convertView.findViewById(R.id.alert_img);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }

            holder.vehicleName.setText(vehicles.get(position).getVehicleCard());
            Date expDate = vehicles.get(position).getExpireDate();
            Date now = new Date();
            try {
                // A non-negative difference means the expiry time is at or before now. For
                // example, an expiry 1 ms in the past gives 1 and shows the icon, while one 1 ms
                // ahead gives -1 and hides it.
                if (now.getTime() - expDate.getTime() >= 0) {
                    holder.alertIcon.setVisibility(View.VISIBLE);
                    // ARGB value: fully opaque red.
                    holder.alertInfo.setTextColor(0xffff0000);
                } else {
                    holder.alertIcon.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return convertView;
        }

        public final int getViewTypeCount() {
            return 2;
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public final Object getItem(int position) {
            return vehicles.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public int getCount() {
            return vehicles.size();
        }

        /**
         * Returns the row position as the id, so the id passed to the click listener equals the
         * position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tractor);
        vehicleList = (ListView) findViewById(R.id.myList);
        UserProfile user = LocalDataSetApp.getCurrentUser();
        // Reads the public vehicles field directly. MainActivity reads the same list through
        // getVehicles().
        vehicles = user.vehicles;
        VehicleAdapter adapter = new VehicleAdapter(getApplicationContext(), vehicles);
        vehicleList.setAdapter(adapter);
        vehicleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyTractorActivity.this, TractorInfoActivity.class);
                // The position indexes vehicles directly, which holds because the list has no
                // header rows.
                intent.putExtra("vehicleInfo", vehicles.get(position));
                startActivity(intent);
            }
        });

        ((TextView) findViewById(R.id.title_text)).setText(R.string.myvehicl_modname);
        ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
