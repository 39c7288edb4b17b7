// Stand-in for the Baidu map SDK: describes a filled polygon with an outline.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Setting points copies the list; the fill defaults to opaque black and the outline to none.
 */
public class PolygonOptions extends OverlayOptions {
    private List<LatLng> points = new ArrayList<LatLng>();
    private Stroke stroke;
    private int fillColor = 0xFF000000;

    public PolygonOptions points(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        return this;
    }

    public PolygonOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    /** ARGB fill. */
    public PolygonOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    @Override
    Overlay newOverlay() {
        return new Polygon(points, stroke, fillColor);
    }
}
