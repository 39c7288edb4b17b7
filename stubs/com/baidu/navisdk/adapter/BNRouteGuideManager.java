// Stand-in for the Baidu navigation SDK: route guidance driven directly by a screen (onCreate returns
// the guidance view) and the customised layer of points shown over the guidance. Guidance itself is
// the BaiduNaviCommonModule stand-in; no real navigation.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One shared instance. onCreate makes a new guidance module, and the later lifecycle calls reach
 * it only while it exists; onDestroy drops it. The customised layer's items and visibility live
 * here, apart from any module; each change re-renders the active module, whose text includes
 * describeCustomizedLayer.
 */
public class BNRouteGuideManager {

    /** Told when guidance ends (the stand-in ends it on back). */
    public interface OnNavigationListener {
        void onNaviGuideEnd();

        default void notifyOtherAction(int actionType, int arg1, int arg2, Object obj) {
        }
    }

    /** One point of the customised layer. */
    public static class CustomizedLayerItem {
        final double longitude;
        final double latitude;
        final BNRoutePlanNode.CoordinateType coordinateType;
        final Drawable icon;
        final int alignType;

        public CustomizedLayerItem(double longitude, double latitude,
                                   BNRoutePlanNode.CoordinateType coordinateType, Drawable icon,
                                   int alignType) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.coordinateType = coordinateType;
            this.icon = icon;
            this.alignType = alignType;
        }
    }

    private static BNRouteGuideManager instance;

    private BaiduNaviCommonModule module;
    private List<CustomizedLayerItem> layerItems = new ArrayList<>();
    private boolean layerShown = false;

    public static synchronized BNRouteGuideManager getInstance() {
        if (instance == null) {
            instance = new BNRouteGuideManager();
        }
        return instance;
    }

    public View onCreate(Activity activity, OnNavigationListener listener) {
        module = new BaiduNaviCommonModule(activity, listener);
        module.onCreate();
        return module.getView();
    }

    public void onStart() {
        if (module != null) {
            module.onStart();
        }
    }

    public void onResume() {
        if (module != null) {
            module.onResume();
        }
    }

    public void onPause() {
        if (module != null) {
            module.onPause();
        }
    }

    public void onStop() {
        if (module != null) {
            module.onStop();
        }
    }

    public void onDestroy() {
        if (module != null) {
            module.onDestroy();
            module = null;
        }
    }

    public void onBackPressed(boolean showQuitDialog) {
        if (module != null) {
            module.onBackPressed(showQuitDialog);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (module != null) {
            module.onConfigurationChanged(newConfig);
        }
    }

    public void setCustomizedLayerItems(List<CustomizedLayerItem> items) {
        // The list is copied, so later edits to the caller's list don't show; null empties the
        // layer.
        layerItems = items != null ? new ArrayList<>(items) : new ArrayList<CustomizedLayerItem>();
        BNOuterLogUtil.log("setCustomizedLayerItems " + layerItems.size());
        refreshActive();
    }

    public void showCustomizedLayer(boolean show) {
        layerShown = show;
        BNOuterLogUtil.log("showCustomizedLayer " + show);
        refreshActive();
    }

    private void refreshActive() {
        if (BaiduNaviCommonModule.active != null) {
            BaiduNaviCommonModule.active.refresh();
        }
    }

    /** The shown layer's points as text for the guidance stand-in's view; empty when hidden. */
    String describeCustomizedLayer() {
        if (!layerShown) {
            return "";
        }
        StringBuilder text = new StringBuilder("\n自定义图层：").append(layerItems.size()).append(" 个点");
        for (CustomizedLayerItem item : layerItems) {
            text.append(String.format(Locale.US, "\n(%.6f, %.6f)", item.latitude, item.longitude));
        }
        return text.toString();
    }
}
