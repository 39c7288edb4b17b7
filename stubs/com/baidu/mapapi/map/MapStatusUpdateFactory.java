// Stand-in for the Baidu map SDK: makes the map status changes handed to BaiduMap.animateMapStatus/setMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
    /** Centres the map on the point, zoom unchanged. */
    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(latLng, null, 0, null);
    }

    public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new MapStatusUpdate(latLng, zoom, 0, null);
    }

    /** Centres the box and zooms so that all of it is in view. */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return new MapStatusUpdate(null, null, 0, bounds);
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(null, zoom, 0, null);
    }

    /** One level closer. */
    public static MapStatusUpdate zoomIn() {
        return new MapStatusUpdate(null, null, 1, null);
    }

    /** One level farther. */
    public static MapStatusUpdate zoomOut() {
        return new MapStatusUpdate(null, null, -1, null);
    }
}
