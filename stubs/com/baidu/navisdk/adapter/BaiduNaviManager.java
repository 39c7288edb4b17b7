// Stand-in for the Baidu navigation SDK: initialisation and route planning. init() prepares the SDK
// folder and reports to the init listener on the main thread; launchNavigator() keeps the route and
// tells the route-plan listener to jump to the guidance screen. No real route is computed.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaiduNaviManager {

    /** Told how initialisation went: initStart, onAuthResult, then initSuccess or initFailed. */
    public interface NaviInitListener {
        default void onAuthResult(int status, String msg) {
        }

        default void initStart() {
        }

        void initSuccess();

        void initFailed();
    }

    /** Told the result of launchNavigator's route planning. */
    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    /** Told the SDK's events during guidance (the stand-in raises none, so it is not kept). */
    public interface NavEventListener {
        void onCommonEventCall(int what, int arg1, int arg2, Bundle bundle);
    }

    private static BaiduNaviManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean naviInited = false;

    /** The route of the last launchNavigator call, shown by the guidance stand-in. */
    private List<BNRoutePlanNode> routeNodes = new ArrayList<>();
    private int routePreference;
    private boolean gpsNavigation;

    public static synchronized BaiduNaviManager getInstance() {
        if (instance == null) {
            instance = new BaiduNaviManager();
        }
        return instance;
    }

    /**
     * Makes sdcardPath/appFolderName when missing and reports to the listener on the main thread:
     * success when the folder is there, failure when it is not (or no path was given).
     * ttsPlayerCallback: the stand-in has no voice output, the app passes null.
     */
    public void init(Activity activity, final String sdcardPath, final String appFolderName,
                     final NaviInitListener listener, Object ttsPlayerCallback) {
        BNOuterLogUtil.log("init " + sdcardPath + " " + appFolderName);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.initStart();
                }
                boolean ok = false;
                if (sdcardPath != null && appFolderName != null) {
                    File folder = new File(sdcardPath, appFolderName);
                    ok = folder.isDirectory() || folder.mkdirs();
                }
                naviInited = ok;
                if (listener != null) {
                    listener.onAuthResult(0, "stand-in: no key check");
                    if (ok) {
                        listener.initSuccess();
                    } else {
                        listener.initFailed();
                    }
                }
            }
        });
    }

    public boolean isNaviInited() {
        return naviInited;
    }

    /**
     * Plans the route through nodes (start first, destination last). Returns false when the SDK is
     * not initialised; otherwise the listener hears, on the main thread, onJumpToNavigator for a
     * route of two or more nodes, else onRoutePlanFailed.
     */
    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
                                   boolean isGpsNav, final RoutePlanListener listener,
                                   NavEventListener eventListener) {
        BNOuterLogUtil.log("launchNavigator " + nodes + " preference=" + preference + " gps=" + isGpsNav);
        if (!naviInited) {
            return false;
        }
        final boolean planned = nodes != null && nodes.size() >= 2;
        if (planned) {
            routeNodes = new ArrayList<>(nodes);
            routePreference = preference;
            gpsNavigation = isGpsNav;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (planned) {
                    listener.onJumpToNavigator();
                } else {
                    listener.onRoutePlanFailed();
                }
            }
        });
        return true;
    }

    /** Text of the planned route for the guidance stand-in's view. */
    String describeRoute() {
        if (routeNodes.size() < 2) {
            return "没有规划的路线";
        }
        return "起点 " + routeNodes.get(0) + "\n终点 " + routeNodes.get(routeNodes.size() - 1)
                + "\n偏好 " + routePreference + (gpsNavigation ? "，GPS导航" : "，模拟导航");
    }
}
