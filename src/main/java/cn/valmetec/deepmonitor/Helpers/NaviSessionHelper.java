package cn.valmetec.deepmonitor.Helpers;

import android.os.Bundle;
import android.util.Log;

/**
 * Keeps the state of the current in-app navigation session: the navigation SDK's common events
 * (NavigateVehicleActivity.NaviEventCallback) are recorded here while guidance runs, and the
 * guidance screen resets the session when it is destroyed.
 */
public class NaviSessionHelper {

    private static NaviSessionHelper instance;

    public static synchronized NaviSessionHelper getInstance() {
        if (instance == null) {
            instance = new NaviSessionHelper();
        }
        return instance;
    }

    private int eventCount = 0;
    private int lastEvent = -1;

    private NaviSessionHelper() {
    }

    /**
     * Records one navigation event of the running session.
     */
    public synchronized void handleNaviEvent(int what, int arg1, int arg2, Bundle bundle) {
        eventCount++;
        lastEvent = what;
        Log.d("NaviSession", "event " + lastEvent + " (" + arg1 + ", " + arg2 + "), " + eventCount + " in this session");
    }

    /**
     * Ends the session: forgets the recorded events.
     */
    public synchronized void reset() {
        eventCount = 0;
        lastEvent = -1;
    }
}
