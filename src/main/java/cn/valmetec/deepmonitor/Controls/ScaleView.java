/*
 * Builds a scale bar in code as a vertical LinearLayout: a distance label above a fixed 60dp by
 * 2dp line. After each zoom the host screen calls updateScale with the integer level. The label is
 * looked up in SCALES by the level's offset from 21. setMapView only stores the map, and the label
 * stays empty until updateScale is first called.
 */
package cn.valmetec.deepmonitor.Controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;

/**
 * 自定义比例尺：上面是距离文字，下面是一条定长的比例尺线，代替地图自带的比例尺。
 * 地图缩放结束后由页面调用 updateScale，文字按级别从比例表中取，
 * 例如 21 级为 5米，14 级为 1公里，3 级及以下为 2000公里。
 * 视图在代码中创建，可直接写在布局文件里。
 */
public class ScaleView extends LinearLayout {
    private static final int MAX_LEVEL = 21;
    // 每一级比例尺线代表的距离（米），下标 0 对应 21 级，往后每项低一级
    private static final int[] SCALES = {5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000,
            25000, 50000, 100000, 200000, 500000, 1000000, 2000000};

    private TextView scaleText;
    private MapView mapView; // 比例尺所属的地图

    public ScaleView(Context context) {
        this(context, null);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        scaleText = new TextView(context);
        scaleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        scaleText.setTextColor(Color.DKGRAY);
        addView(scaleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        View scaleLine = new View(context);
        scaleLine.setBackgroundColor(Color.DKGRAY);
        addView(scaleLine, new LayoutParams(dp(60), dp(2)));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * 按缩放级别更新比例尺文字，超出比例表的级别取表中最近的一项
     *
     * @param level 地图当前级别（整数）
     */
    public void updateScale(int level) {
        // Level 21 maps to index 0, and each level down moves one entry. Levels above 21 clamp to
        // index 0 (5米), and levels 3 or below clamp to the last index, 18 (2000公里); level 14 gives
        // index 7, which is 1000 m.
        int index = Math.max(0, Math.min(SCALES.length - 1, MAX_LEVEL - level));
        int meters = SCALES[index];
        if (meters < 1000) {
            scaleText.setText(meters + "米");
        } else {
            // Integer division; every entry of 1000 or more is a whole number of kilometres, so
            // 25000 shows as 25公里.
            scaleText.setText((meters / 1000) + "公里");
        }
    }
}
