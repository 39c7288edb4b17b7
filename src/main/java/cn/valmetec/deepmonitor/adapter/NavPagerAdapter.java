/*
 * Serves a fixed list of prebuilt page views to a ViewPager, adding and removing the same view
 * objects rather than creating new ones.
 */
package cn.valmetec.deepmonitor.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class NavPagerAdapter extends PagerAdapter {

	private ArrayList<View> views;
	private ArrayList<String> titles;

	public NavPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public int getCount() {
		// A null view list gives an empty pager instead of failing.
		if (views != null) {
			return views.size();

		} else {
			return 0;
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (titles == null) {
			return "";
		}
		if (titles != null && titles.size() == 0) {
			return "";
		}
		return titles.get(position);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
