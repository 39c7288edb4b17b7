// Stand-in for the Baidu navigation SDK: guidance settings, stored as the app sets them (the stand-in
// has no voice, road-condition bar or arrival to apply them to).
package com.baidu.navisdk.adapter;

import android.os.Bundle;

public class BNaviSettingManager {

    static int showTotalRoadConditionBar;
    static int voiceMode;
    static int realRoadCondition;
    static boolean autoQuitWhenArrived = true;
    static final Bundle naviSdkParam = new Bundle();

    public static void setShowTotalRoadConditionBar(int mode) {
        showTotalRoadConditionBar = mode;
        BNOuterLogUtil.log("setShowTotalRoadConditionBar " + mode);
    }

    public static void setVoiceMode(int mode) {
        voiceMode = mode;
        BNOuterLogUtil.log("setVoiceMode " + mode);
    }

    public static void setRealRoadCondition(int mode) {
        realRoadCondition = mode;
        BNOuterLogUtil.log("setRealRoadCondition " + mode);
    }

    public static void setIsAutoQuitWhenArrived(boolean autoQuit) {
        autoQuitWhenArrived = autoQuit;
        BNOuterLogUtil.log("setIsAutoQuitWhenArrived " + autoQuit);
    }

    public static void setNaviSdkParam(Bundle bundle) {
        if (bundle != null) {
            naviSdkParam.putAll(bundle);
        }
        BNOuterLogUtil.log("setNaviSdkParam " + bundle);
    }
}
