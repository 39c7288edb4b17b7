// Stand-in for the Baidu location SDK: delivers the device's last known fix (Android LocationManager)
// to the registered listeners on the main thread on start(), on requestLocation() and, with a scan
// span of 1000 ms or more, repeatedly while started. Coordinates are passed on as the device reports
// them (no BD-09 offset is applied, like the map stand-in's CoordinateConverter).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final Runnable periodicFix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            deliver(currentLocation());
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(periodicFix);
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Asks for one fresh fix; 0 when it was queued, 1 when the client is not started.
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    deliver(currentLocation());
                }
            }
        });
        return 0;
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    /**
     * The last known fix of the enabled providers, GPS first (when the option opens GPS), then
     * network; locType 62 with the SDK's "no value" coordinates when there is none.
     */
    private BDLocation currentLocation() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                List<String> providers = manager.getProviders(true);
                if (option.openGps && providers.contains(LocationManager.GPS_PROVIDER)) {
                    Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (fix != null) {
                        return toBDLocation(fix, BDLocation.TypeGpsLocation, format);
                    }
                }
                if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    Location fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (fix != null) {
                        return toBDLocation(fix, BDLocation.TypeNetWorkLocation, format);
                    }
                }
            }
        } catch (SecurityException e) {
            // no location permission: reported as no fix
        }
        return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, 0f,
                format.format(new Date()), BDLocation.TypeNone);
    }

    private static BDLocation toBDLocation(Location fix, int locType, SimpleDateFormat format) {
        return new BDLocation(fix.getLatitude(), fix.getLongitude(),
                fix.hasAccuracy() ? fix.getAccuracy() : 0f,
                format.format(new Date(fix.getTime())), locType);
    }
}
