/*
 * Feeds a list of strings to an Android list view, one row per string, each row inflated from
 * vehicle_list_item with the string set as its text. Rows are recycled: a ViewHolder stored in the
 * row's tag keeps the TextView, so later binds skip the view lookup.
 */
package cn.valmetec.deepmonitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class VehicleListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this initial list with the caller's list by reference, so later
     * changes to that list show up once the view is refreshed.
     */
    List<String> items = new ArrayList<>();
    Context context;
    LayoutInflater inflater;

    public VehicleListAdapter(Context context, List<String> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public String itemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vehicle_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row was built by the branch above, so its tag is expected to hold a
            // ViewHolder.
            viewHolder = (ViewHolder)convertView.getTag();
        }

        String label = itemAt(position);
        viewHolder.textView.setText(label);

        return convertView;
    }

    private class ViewHolder {
        TextView textView;

        public ViewHolder(View view) {
            textView = (TextView)view.findViewById(R.id.textCard);
        }
    }
}
