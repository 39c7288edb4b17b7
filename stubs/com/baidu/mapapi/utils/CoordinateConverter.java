// Stand-in for the Baidu map SDK: coordinate conversion. It returns the point unchanged: the stand-in map draws GPS and Baidu coordinates alike.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    public enum CoordType {
        GPS
    }

    private LatLng coord;

    /** Every source type converts to the same point here, so the type is not kept. */
    public CoordinateConverter from(CoordType from) {
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    /** The point given to coord(), unchanged whatever from() said. */
    public LatLng convert() {
        return coord;
    }
}
