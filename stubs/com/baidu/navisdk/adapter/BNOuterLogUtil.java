// Stand-in for the Baidu navigation SDK: the SDK's log switch; when on, the stand-in logs every call
// the app makes into it (tag "BNStandIn").
package com.baidu.navisdk.adapter;

import android.util.Log;

public class BNOuterLogUtil {

    static final String TAG = "BNStandIn";

    private static boolean logSwitcher = false;

    public static void setLogSwitcher(boolean on) {
        logSwitcher = on;
    }

    static void log(String message) {
        if (logSwitcher) {
            Log.d(TAG, message);
        }
    }
}
