// Stand-in for the Baidu map SDK: a heat-map point with its weight.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class WeightedLatLng {
    public final LatLng latLng;
    public final double intensity;

    public WeightedLatLng(LatLng latLng, double intensity) {
        this.latLng = latLng;
        this.intensity = intensity;
    }
}
