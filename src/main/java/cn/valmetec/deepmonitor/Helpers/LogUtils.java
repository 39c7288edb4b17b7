/*
 * Forwards messages to Android's log at info or error priority under the given tag.
 */
package cn.valmetec.deepmonitor.Helpers;

import android.util.Log;

public class LogUtils {

    public static void logInfo(String tag,String msg){
        Log.i(tag,msg);
    }

    public static void logError(String tag,String msg){
        Log.e(tag,msg);
    }
}
