// Stand-in for the Baidu map SDK: the coordinate system the map works in (BD09LL: Baidu latitude/longitude).
package com.baidu.mapapi;

public enum CoordType {
    BD09LL
}
