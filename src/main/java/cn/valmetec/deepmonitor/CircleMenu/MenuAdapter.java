/*
 * Supplies one icon-and-name view per MenuItem; CircleMenuGroup calls getCount, then getView once
 * per position, when its adapter is set. A null list counts as empty. getItem and getView index
 * the list directly, so positions must be below getCount.
 */
package cn.valmetec.deepmonitor.CircleMenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmetec.deepmonitor.R;

import java.util.List;

/*
圆形菜单的适配器：每一项是一个图标加一个名称
 */
public class MenuAdapter extends BaseAdapter {
    private List<MenuItem> menuItems;

    public MenuAdapter(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    @Override
    public int getCount() {
        return menuItems == null ? 0 : menuItems.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with the parent's layout params but not attached (false), because
            // CircleMenuGroup adds the view itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.circle_menu_item, parent, false);
        }
        MenuItem item = getItem(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.id_circle_menu_item_image);
        TextView name = (TextView) convertView.findViewById(R.id.id_circle_menu_item_text);
        icon.setImageResource(item.getIcon());
        name.setText(item.getName());
        return convertView;
    }
}
