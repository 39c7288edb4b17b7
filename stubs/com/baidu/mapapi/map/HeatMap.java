// Stand-in for the Baidu map SDK: a heat map of weighted points, drawn by the map it is added to until removed.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class HeatMap {
    final List<WeightedLatLng> data;
    BaiduMap map;

    HeatMap(List<WeightedLatLng> data) {
        this.data = data;
    }

    /** Takes the heat map off the map it was added to. */
    public void removeHeatMap() {
        if (map != null) {
            map.removeHeatMap(this);
        }
    }

    public static class Builder {
        private List<WeightedLatLng> data = new ArrayList<WeightedLatLng>();

        public Builder weightedData(List<WeightedLatLng> data) {
            this.data = new ArrayList<WeightedLatLng>(data);
            return this;
        }

        public HeatMap build() {
            return new HeatMap(data);
        }
    }
}
