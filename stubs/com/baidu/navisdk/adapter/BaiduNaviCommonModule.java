// Stand-in for the Baidu navigation SDK: the guidance module a guidance screen hosts. A plain stand-in:
// its view is a TextView naming the planned route (and the customised layer when shown), it does no
// real navigation, logs each forwarded call (see BNOuterLogUtil) and ends the guidance on back.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class BaiduNaviCommonModule {

    /** setModuleParams key of a key-down event: the answer goes into the bundle as "module.ret". */
    private static final int PARAM_KEY_EVENT = 1;

    /** The module whose view is showing, refreshed when the customised layer changes. */
    static BaiduNaviCommonModule active;

    private final Activity activity;
    private final BNRouteGuideManager.OnNavigationListener listener;
    private TextView view;
    private boolean guideEnded = false;

    BaiduNaviCommonModule(Activity activity, BNRouteGuideManager.OnNavigationListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void onCreate() {
        record("onCreate");
        view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        active = this;
        refresh();
    }

    public View getView() {
        return view;
    }

    public void onStart() {
        record("onStart");
    }

    public void onResume() {
        record("onResume");
    }

    public void onPause() {
        record("onPause");
    }

    public void onStop() {
        record("onStop");
    }

    public void onDestroy() {
        record("onDestroy");
        if (active == this) {
            active = null;
        }
    }

    /**
     * Back ends the guidance: the navigation listener hears onNaviGuideEnd once.
     */
    public void onBackPressed(boolean showQuitDialog) {
        record("onBackPressed " + showQuitDialog);
        if (!guideEnded) {
            guideEnded = true;
            if (listener != null) {
                listener.onNaviGuideEnd();
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        record("onConfigurationChanged orientation=" + newConfig.orientation);
    }

    /**
     * For a key-down event (key 1, "keyCode" and "event" in the bundle) the module answers in
     * "module.ret" whether it consumed the key; the stand-in consumes none.
     */
    public void setModuleParams(int key, Bundle params) {
        record("setModuleParams " + key);
        if (key == PARAM_KEY_EVENT && params != null) {
            params.putBoolean("module.ret", false);
        }
    }

    void refresh() {
        if (view != null) {
            view.setText("导航（替身，无实际导航）\n" + BaiduNaviManager.getInstance().describeRoute()
                    + BNRouteGuideManager.getInstance().describeCustomizedLayer());
        }
    }

    private void record(String call) {
        BNOuterLogUtil.log("guide module " + call);
    }
}
