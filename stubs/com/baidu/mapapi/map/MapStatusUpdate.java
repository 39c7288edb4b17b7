// Stand-in for the Baidu map SDK: a change of the map status (new centre, zoom, zoom step or bounds to fit), applied by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    private final LatLng target;
    private final Float zoom;
    private final float zoomBy;
    private final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, Float zoom, float zoomBy, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.bounds = bounds;
    }

    /**
     * The status after this change on a map of the given size in pixels. Bounds are centred and
     * get the highest zoom at which the whole box fits (BaiduMap.metresPerPixel gives the scale).
     */
    MapStatus applyTo(MapStatus current, int width, int height) {
        if (bounds != null) {
            LatLng center = bounds.getCenter();
            double spanX = (bounds.northeast.longitude - bounds.southwest.longitude)
                    * BaiduMap.METRES_PER_DEGREE * Math.cos(Math.toRadians(center.latitude));
            double spanY = (bounds.northeast.latitude - bounds.southwest.latitude) * BaiduMap.METRES_PER_DEGREE;
            double metresPerPixel = Math.max(spanX / width, spanY / height);
            float fit = metresPerPixel > 0
                    ? (float) (18 - Math.log(metresPerPixel) / Math.log(2)) : Float.MAX_VALUE;
            return new MapStatus(center, fit);
        }
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = zoom != null ? zoom : current.zoom + zoomBy;
        return new MapStatus(newTarget, newZoom);
    }
}
