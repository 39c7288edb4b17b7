// Stand-in for the Baidu map SDK: the answer to an address-to-point search (the stand-in GeoCoder makes only reverse answers).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    private String address;

    public String getAddress() {
        return address;
    }
}
