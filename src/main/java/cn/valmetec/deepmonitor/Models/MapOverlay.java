/*
 * Pairs a Baidu map Marker with its Text label so both can be kept together; either stays null
 * until set.
 */
package cn.valmetec.deepmonitor.Models;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Text;

public class MapOverlay {
    private  Marker marker;

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setLabel(Text label) {
        this.label = label;
    }

    public Text getLabel() {
        return label;
    }

    private Text label;
}
