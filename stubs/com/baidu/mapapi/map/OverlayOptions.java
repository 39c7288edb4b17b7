// Stand-in for the Baidu map SDK: the description of an overlay, turned into the overlay by BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay newOverlay();
}
