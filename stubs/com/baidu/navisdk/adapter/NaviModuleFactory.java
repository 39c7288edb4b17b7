// Stand-in for the Baidu navigation SDK: hands out the guidance module a guidance screen hosts.
package com.baidu.navisdk.adapter;

import android.app.Activity;

public class NaviModuleFactory {

    private static final NaviModuleFactory manager = new NaviModuleFactory();

    public static NaviModuleFactory getNaviModuleManager() {
        return manager;
    }

    /**
     * A new guidance module for activity, reporting to listener; the module and navigation types
     * are only logged by the stand-in.
     */
    public BaiduNaviCommonModule getNaviCommonModule(int moduleType, Activity activity, int naviType,
                                                     BNRouteGuideManager.OnNavigationListener listener) {
        BNOuterLogUtil.log("getNaviCommonModule type=" + moduleType + " navi=" + naviType);
        return new BaiduNaviCommonModule(activity, listener);
    }
}
