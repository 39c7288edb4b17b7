// Stand-in for the Baidu map SDK: the map's control switches (the compass).
package com.baidu.mapapi.map;

public class UiSettings {
    private final BaiduMap map;
    private boolean compassEnabled;

    UiSettings(BaiduMap map) {
        this.map = map;
    }

    /** The compass is drawn in the map's top left corner while enabled. */
    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
        map.changed();
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }
}
