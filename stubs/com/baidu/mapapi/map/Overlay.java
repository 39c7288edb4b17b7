// Stand-in for the Baidu map SDK: something drawn on a BaiduMap (marker, text, polygon) until remove() or BaiduMap.clear().
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;

public abstract class Overlay {
    BaiduMap map;
    int zIndex;
    private boolean visible = true;

    /** Takes this overlay off its map; nothing happens once it is off. */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    public boolean isVisible() {
        return visible;
    }

    void changed() {
        if (map != null) {
            map.changed();
        }
    }

    /** Draws the overlay in the map's pixel coordinates (BaiduMap.toScreen). */
    abstract void draw(Canvas canvas, BaiduMap map, Context context);
}
