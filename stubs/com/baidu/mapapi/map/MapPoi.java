// Stand-in for the Baidu map SDK: a point of interest on the base map. The stand-in map shows no POIs, so onMapPoiClick is never called.
package com.baidu.mapapi.map;

public class MapPoi {
    private MapPoi() {
    }
}
