/*
 * Builds two 40dp square buttons, + above -, that animate the bound map in or out by one level
 * through its BaiduMap. setMapView must be called before any tap or any updateZoomState call,
 * because both read baiduMap, which starts null. After zooming, the host screen calls
 * updateZoomState with the integer level, so each button is disabled at the map's limit.
 */
package cn.valmetec.deepmonitor.Controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;

/**
 * 自定义缩放控件：放大、缩小两个按钮，竖直排列，代替地图自带的缩放控件。
 * 按钮通过地图的 BaiduMap 动画缩放一级；地图缩放结束后由页面调用 updateZoomState，
 * 到达最大级别时放大按钮不可用，到达最小级别时缩小按钮不可用。
 * 视图在代码中创建，可直接写在布局文件里。
 */
public class ZoomControlView extends LinearLayout {
    private Button zoomInButton;
    private Button zoomOutButton;
    private BaiduMap baiduMap;

    public ZoomControlView(Context context) {
        this(context, null);
    }

    public ZoomControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());

        zoomInButton = new Button(context);
        zoomInButton.setText("+");
        addView(zoomInButton, new LayoutParams(size, size));

        zoomOutButton = new Button(context);
        zoomOutButton.setText("-");
        addView(zoomOutButton, new LayoutParams(size, size));

        // 放大一级
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
            }
        });

        // 缩小一级
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
            }
        });
    }

    /**
     * 绑定要控制的地图。按钮状态在地图加载完成、缩放结束时由页面调用 updateZoomState 更新
     */
    public void setMapView(MapView mapView) {
        // Only the BaiduMap is kept; the MapView itself is not stored.
        this.baiduMap = mapView.getMap();
    }

    /**
     * 按当前缩放级别更新按钮：到达地图最大级别不能再放大，到达最小级别不能再缩小
     *
     * @param zoom 地图当前级别（整数）
     */
    public void updateZoomState(int zoom) {
        // The int level is compared with the map's limits, so at the maximum itself + is disabled,
        // while one level below it + stays enabled; - works the same way at the minimum.
        zoomInButton.setEnabled(zoom < baiduMap.getMaxZoomLevel());
        zoomOutButton.setEnabled(zoom > baiduMap.getMinZoomLevel());
    }
}
