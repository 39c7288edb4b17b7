/*
 * ButterKnife binder for NavigateVehicleActivity. bind looks up the title bar and vehicle list by
 * id in the given source and casts them into the target's fields, and unbind sets both fields back
 * to null so the target no longer holds those views.
 */
package cn.valmetec.deepmonitor;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

public class NavigateVehicleActivity$$ViewBinder<T extends NavigateVehicleActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
        target.titleBar = (TitleLayout) finder.castView(view, R.id.titleBar, "field 'titleBar'");
        view = (View) finder.findRequiredView(source, R.id.lv_vehicle_list, "field 'lv_vehicle_list'");
        target.lv_vehicle_list = (ListView) finder.castView(view, R.id.lv_vehicle_list, "field 'lv_vehicle_list'");
    }

    @Override public void unbind(T target) {
        target.titleBar = null;
        target.lv_vehicle_list = null;
    }
}
