// Stand-in for the Baidu map SDK: reverse geocoding that answers on the main looper with an address written from the coordinates.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * The answer is posted to the main looper, so a listener set right after this call still
     * gets it. It goes to the listener set at delivery time; a destroyed GeoCoder answers nothing.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed) {
            return false;
        }
        final LatLng point = option.location;
        final ReverseGeoCodeResult result = point == null
                ? new ReverseGeoCodeResult(null, SearchResult.ERRORNO.RESULT_NOT_FOUND)
                : new ReverseGeoCodeResult(addressOf(point), SearchResult.ERRORNO.NO_ERROR);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private static String addressOf(LatLng point) {
        return String.format(Locale.US, "%s%.6f %s%.6f",
                point.latitude >= 0 ? "北纬" : "南纬", Math.abs(point.latitude),
                point.longitude >= 0 ? "东经" : "西经", Math.abs(point.longitude));
    }
}
