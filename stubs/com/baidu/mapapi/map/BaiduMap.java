// Stand-in for the Baidu map SDK: the map of a MapView, holding its status, type, overlays, info window, heat map and location layer, and calling the app's map listeners.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    /** Length of one degree of latitude (and of longitude at the equator). */
    static final double METRES_PER_DEGREE = 111320;
    /** Reasons handed to onMapStatusChangeStart(MapStatus, int): a finger gesture or a call by the app. */
    private static final int REASON_GESTURE = 1;
    private static final int REASON_API = 2;

    public interface OnMarkerClickListener {
        /** Returns true when the click was handled. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        /** Told why the change starts; by default passed on to onMapStatusChangeStart(MapStatus). */
        default void onMapStatusChangeStart(MapStatus status, int reason) {
            onMapStatusChangeStart(status);
        }

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final UiSettings uiSettings = new UiSettings(this);
    private int mapType = MAP_TYPE_NORMAL;
    // Starts over the centre of Beijing at city zoom.
    private MapStatus status = new MapStatus(new LatLng(39.915161, 116.403865), 12f);
    private float maxZoomLevel = 21f;
    private float minZoomLevel = 3f;
    private InfoWindow infoWindow;
    private HeatMap heatMap;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private boolean destroyed;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        changed();
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /** Zoom is kept between these levels; the current zoom is brought inside at once. */
    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoomLevel = max;
        minZoomLevel = min;
        status = new MapStatus(status.target, clampZoom(status.zoom));
        changed();
    }

    public float getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public float getMinZoomLevel() {
        return minZoomLevel;
    }

    /** Moves the map at once: the status-change listener hears start, change and finish before this returns. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMapStatus(MapStatusUpdate update) {
        OnMapStatusChangeListener listener = statusChangeListener;
        if (listener != null) {
            listener.onMapStatusChangeStart(status, REASON_API);
        }
        MapStatus next = update.applyTo(status, width(), height());
        status = new MapStatus(next.target, clampZoom(next.zoom));
        changed();
        if (listener != null) {
            listener.onMapStatusChange(status);
            listener.onMapStatusChangeFinish(status);
        }
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** The map is ready as soon as its view exists, so the callback is posted to the main looper once. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && callback != null) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    /** Makes the overlay the options describe, puts it on the map and returns it (a Marker, Text or Polygon). */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        changed();
        return overlay;
    }

    /** The overlays on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    /** Removes every overlay and the info window; the heat map and location layer stay. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        hideInfoWindow();
        changed();
    }

    /** Shows the window's view over its position, in place of any window shown before. */
    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        view.showInfoWindowView(window);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            view.hideInfoWindowView(infoWindow);
            infoWindow = null;
        }
    }

    /** The info window shown, or null. */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    /** Shows the heat map, in place of any heat map shown before. */
    public void addHeatMap(HeatMap heatMap) {
        if (this.heatMap != null && this.heatMap != heatMap) {
            this.heatMap.map = null;
        }
        this.heatMap = heatMap;
        heatMap.map = this;
        changed();
    }

    /** The heat map shown, or null. */
    public HeatMap getHeatMap() {
        return heatMap;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        changed();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        changed();
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
        changed();
    }

    public MyLocationConfiguration getLocationConfiguration() {
        return locationConfiguration;
    }

    // ---- used by the overlays and the MapView ----

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
        changed();
    }

    void removeHeatMap(HeatMap heatMap) {
        if (this.heatMap == heatMap) {
            this.heatMap = null;
        }
        heatMap.map = null;
        changed();
    }

    void changed() {
        view.mapChanged();
    }

    /** The MapView is gone: no listener is called any more and nothing is shown. */
    void destroy() {
        destroyed = true;
        markerClickListener = null;
        mapClickListener = null;
        statusChangeListener = null;
        if (heatMap != null) {
            removeHeatMap(heatMap);
        }
        clear();
    }

    /** Metres one pixel covers: 1 at zoom 18, doubling with each level out. */
    static double metresPerPixel(float zoom) {
        return Math.pow(2, 18 - zoom);
    }

    int width() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    /** Pixel of a point on the view, the target at the centre, north up. */
    PointF toScreen(LatLng point) {
        double mpp = metresPerPixel(status.zoom);
        double cos = Math.cos(Math.toRadians(status.target.latitude));
        float x = (float) (width() / 2.0 + (point.longitude - status.target.longitude) * METRES_PER_DEGREE * cos / mpp);
        float y = (float) (height() / 2.0 - (point.latitude - status.target.latitude) * METRES_PER_DEGREE / mpp);
        return new PointF(x, y);
    }

    LatLng fromScreen(float x, float y) {
        double mpp = metresPerPixel(status.zoom);
        double cos = Math.cos(Math.toRadians(status.target.latitude));
        double lat = status.target.latitude - (y - height() / 2.0) * mpp / METRES_PER_DEGREE;
        double lng = status.target.longitude + (x - width() / 2.0) * mpp / (METRES_PER_DEGREE * cos);
        return new LatLng(lat, lng);
    }

    private float clampZoom(float zoom) {
        return Math.max(minZoomLevel, Math.min(maxZoomLevel, zoom));
    }

    // ---- gestures on the MapView ----

    void startGesture() {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(status, REASON_GESTURE);
        }
    }

    /** Drags the map by the finger's move, so the point under it stays under it. */
    void panBy(float dx, float dy) {
        status = new MapStatus(fromScreen(width() / 2f - dx, height() / 2f - dy), status.zoom);
        changed();
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(status);
        }
    }

    void finishGesture() {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    /** A tap on the topmost visible marker goes to the marker-click listener, any other tap to the map-click listener. */
    void tap(float x, float y, Context context) {
        List<Overlay> drawn = drawOrder();
        for (int i = drawn.size() - 1; i >= 0; i--) {
            Overlay overlay = drawn.get(i);
            if (overlay instanceof Marker && ((Marker) overlay).hit(x, y, this, context)) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick((Marker) overlay);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    // ---- drawing ----

    /** Visible overlays, lowest z-index first; equal ones in the order added. */
    private List<Overlay> drawOrder() {
        List<Overlay> drawn = new ArrayList<Overlay>();
        for (Overlay overlay : overlays) {
            if (overlay.isVisible()) {
                drawn.add(overlay);
            }
        }
        Collections.sort(drawn, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return Integer.compare(a.zIndex, b.zIndex);
            }
        });
        return drawn;
    }

    /** Draws the base colour of the map type, then heat map, overlays, location layer and compass. */
    void draw(Canvas canvas, Context context) {
        canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF3B5236 : 0xFFF2EFE9);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (heatMap != null) {
            paint.setColor(0x33FF4500);
            for (WeightedLatLng point : heatMap.data) {
                PointF p = toScreen(point.latLng);
                canvas.drawCircle(p.x, p.y, 20, paint);
            }
        }
        for (Overlay overlay : drawOrder()) {
            overlay.draw(canvas, this, context);
        }
        if (myLocationEnabled && locationData != null) {
            PointF p = toScreen(new LatLng(locationData.latitude, locationData.longitude));
            paint.setColor(0x301E90FF);
            canvas.drawCircle(p.x, p.y, (float) (locationData.accuracy / metresPerPixel(status.zoom)), paint);
            if (locationConfiguration != null && locationConfiguration.customMarker != null) {
                Drawable d = locationConfiguration.customMarker.loadDrawable(context);
                int w = d.getIntrinsicWidth() / 2;
                int h = d.getIntrinsicHeight() / 2;
                d.setBounds((int) p.x - w, (int) p.y - h, (int) p.x + w, (int) p.y + h);
                d.draw(canvas);
            } else {
                paint.setColor(0xFF1E90FF);
                canvas.drawCircle(p.x, p.y, 10, paint);
            }
            if (locationConfiguration != null && locationConfiguration.enableDirection) {
                double angle = Math.toRadians(locationData.direction);
                paint.setStrokeWidth(4);
                canvas.drawLine(p.x, p.y, (float) (p.x + 24 * Math.sin(angle)), (float) (p.y - 24 * Math.cos(angle)), paint);
            }
        }
        if (uiSettings.isCompassEnabled()) {
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(40, 40, 24, paint);
            paint.setColor(0xFFD32F2F);
            paint.setTextSize(24);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("N", 40, 48, paint);
        }
    }
}
