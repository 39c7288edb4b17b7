// Stand-in for the Baidu map SDK: the answer to a reverse geocode, an address text made from the point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final String address;

    ReverseGeoCodeResult(String address, ERRORNO error) {
        this.address = address;
        this.error = error;
    }

    /** e.g. "北纬39.915161 东经116.403865"; null when the request had no point. */
    public String getAddress() {
        return address;
    }

    /** The stand-in knows no finer address parts, so the detail is the same text as getAddress(). */
    public String getAddressDetail() {
        return address;
    }
}
