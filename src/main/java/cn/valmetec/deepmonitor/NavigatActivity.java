/*
 * Shows a three-page swipe guide with a row of dots that tracks the current page, and opens the
 * login screen when the third page's jump text is tapped. onCreate must call initPages before
 * initViews, since initViews gives pageViews to the adapter and wires jumpText, both built by
 * initPages; initIndicators reads pageViews.size() and needs bottomLayout found first. Page
 * changes reach selectIndicator through onPageSelected.
 */
package cn.valmetec.deepmonitor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmetec.deepmonitor.adapter.NavPagerAdapter;

import image.loading.core.ImageLoader;

import java.util.ArrayList;

/**
 * 导航界面
 */
public class NavigatActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	// 装页卡的容器
	private ArrayList<View> pageViews;

	// 跳转按钮
	private TextView jumpText;

	// 底部容器
	private LinearLayout bottomLayout;

	// 下部指示器
	private ArrayList<ImageView> indicators;

	// 滑动控件
	private ViewPager viewPager;

	/*
	 * (non-Javadoc)
	 * @see
	 * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int
	 * )
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int
	 * , float, int)
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected
	 * (int)
	 */
	@Override
	public void onPageSelected(int index) {

		// Keeps the dots in step with swipes by marking only the dot at the new index as selected.
		selectIndicator(index);
	}

	private void initPages() {
		pageViews = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		View view;
		ImageView imageView;

		// 第一页
		view = inflater.inflate(R.layout.item_viewpaper_first, null);
		imageView = (ImageView) view.findViewById(R.id.first_img);
		ImageLoader.with(this).load(R.drawable.automatic_drive2).into(imageView);
		pageViews.add(view);

		// 第二页
		view = inflater.inflate(R.layout.item_viewpaper_second, null);
		imageView = (ImageView) view.findViewById(R.id.second_img);
		ImageLoader.with(this).load(R.drawable.flat_ground2).into(imageView);
		pageViews.add(view);

		// 第三页
		view = inflater.inflate(R.layout.item_viewpaper_third, null);
		imageView = (ImageView) view.findViewById(R.id.third_img);
		ImageLoader.with(this).load(R.drawable.spray2).into(imageView);
		// The jump text exists only on the third page, so the login screen is reached from the
		// last page.
		jumpText = (TextView) view.findViewById(R.id.jump_tv);
		pageViews.add(view);
	}

	private void initIndicators() {
		indicators = new ArrayList<ImageView>();
		ImageView imageView;
		LinearLayout.LayoutParams params;
		// One dot per page, three here; the first starts selected to match the pager's starting
		// page 0.
		for (int index = 0; index < pageViews.size(); index++) {
			imageView = new ImageView(this);
			
			// 设置imageview的缩放样式
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// 设置图片
			imageView.setImageResource(index == 0 ? R.drawable.point_selected
					: R.drawable.point_un_selected);
			// Sizes are raw pixels, not dp: each dot is 40 by 40 with 10 on each side, so each dot
			// takes 60 pixels of row width.
			params = new LinearLayout.LayoutParams(40, 40);
			params.setMargins(10, 0, 10, 0);
			bottomLayout.addView(imageView, params);
			indicators.add(imageView);
		}
	}

	private void initViews() {
		bottomLayout = (LinearLayout) findViewById(R.id.line_bottom_ll);
		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setOnPageChangeListener(this);
		initIndicators();
		viewPager.setAdapter(new NavPagerAdapter(pageViews));
		jumpText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 启动登陆视图
				Intent mIntent = new Intent(NavigatActivity.this,
						LoginActivity.class);
				startActivity(mIntent);
				// 关闭当前视图
				NavigatActivity.this.finish();
			}
		});

	}

	public void selectIndicator(int index) {

		// Guards calls made before initIndicators fills the list; an index outside 0 to size minus
		// 1 leaves every dot unselected.
		if (indicators != null && !indicators.isEmpty()) {
			// 复位
			for (int i = 0; i < indicators.size(); i++) {
				indicators.get(i).setImageResource(
						i == index ? R.drawable.point_selected
								: R.drawable.point_un_selected);

			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigat);
		initPages();
		initViews();
	}

}
