/*
 * Keeps one marker and one text label per vehicle on a Baidu map, found again by the marker's
 * title. showMarker adds an entry for an unseen title or moves and restyles an existing one;
 * online markers get the online icon and rotation, offline ones the offline icon and no rotation.
 * clearAll wipes the map and nulls each entry's overlays but keeps the entries in the list. Labels
 * start hidden and are shown per title through setMarkerVisible.
 */
package cn.valmetec.deepmonitor.Helpers;

import android.graphics.Color;
import android.graphics.Typeface;

import cn.valmetec.deepmonitor.R;
import cn.valmetec.deepmonitor.Models.MapOverlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarkerOverlayManager {
    /**
     * Entries are appended in addMarker and never removed; lookups scan the list in insertion
     * order.
     */
    private final List<MapOverlay> markers = new ArrayList<MapOverlay>();
    /**
     * Only assigned here, so every new label starts hidden.
     */
    private Boolean visible=false;
    private BaiduMap map;
    public MarkerOverlayManager(BaiduMap map) {
        this.map = map;
    }

    private MapOverlay findMarkerByTitle(String title) {
        if(markers==null||markers.size()==0)return null;
        for (MapOverlay markerOverlay : markers) {
            // Entries emptied by clearAll have a null marker; the exception is printed and the
            // scan moves on, so such entries never match.
            try {
                if (markerOverlay.getMarker().getTitle().equals(title)) {

                    return markerOverlay;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Uses only the first entry whose label matches, padded by 0.01 degrees each side, e.g.
     * 30.00,120.00 gives 29.99–30.01 and 119.99–120.01. Returns null when nothing matches.
     * Entries cleared by clearAll have no label and never match.
     */
    public LatLngBounds getBoundsByText(String text){
        if(markers==null||markers.size()==0)return null;
        List<Double> latitudes=new ArrayList<Double>();
        List<Double> longitudes=new ArrayList<Double>();
        for(MapOverlay it:markers){
            if(it.getLabel()!=null&&text.equals(it.getLabel().getText())){
                latitudes.add(it.getMarker().getPosition().latitude);
                longitudes.add(it.getMarker().getPosition().longitude);
                break;
            }
        }
        if(latitudes.size()<1){
            return null;
        }
        double NorthLatitude=Collections.max(latitudes)+0.01;
        double SouthLatitude=Collections.min(latitudes)-0.01;
        double EastLongitude=Collections.max(longitudes)+0.01;
        double WestLongitude=Collections.min(longitudes)-0.01;
        LatLng northeast = new LatLng(NorthLatitude,EastLongitude);
        LatLng southwest = new LatLng(SouthLatitude,WestLongitude);
        LatLngBounds bounds = new LatLngBounds.Builder().include(northeast).include(southwest).build();
        return bounds;
    }

    public void clearAll(){
        // Runs before the early return so the map is cleared even when no entry is tracked.
        map.clear();
        if(markers.size()==0)return;
        for (MapOverlay markerOverlay : markers) {
            // The overlays are already gone from the map, so the entries keep no handles to them;
            // a later showMarker for the same title therefore adds a fresh entry.
            markerOverlay.setMarker((Marker) null);
            markerOverlay.setLabel((Text) null);
        }

    }

    public void showMarker(LatLng position,String title,String label, Boolean isOnline,double rotate){

        // The label text is used only when a new entry is made; an update keeps the old label
        // text.
        MapOverlay markerOverlay=findMarkerByTitle(title);
        if(markerOverlay==null){
            addMarker(position,title,label,isOnline,rotate);
        }else{
            updateMarker(title,position,isOnline,rotate);
        }

    }

    public void updateMarker(String title,LatLng latLng, Boolean isOnline,double rotate){
        MapOverlay markerOverlay=findMarkerByTitle(title);
        if(markerOverlay!=null){
            // Marker and label must both be set; they move together so the text stays on its icon.
            markerOverlay.getMarker().setPosition(latLng);
            markerOverlay.getLabel().setPosition(latLng);
            if(isOnline){
                markerOverlay.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.online));
                markerOverlay.getMarker().setRotate((float) rotate);
                markerOverlay.getLabel().setRotate((float) rotate);
            }else{
                // Going offline clears rotation so the offline icon and its label show upright.
                markerOverlay.getMarker().setRotate((float) 0);
                markerOverlay.getLabel().setRotate((float) 0);
                markerOverlay.getMarker().setIcon(BitmapDescriptorFactory.fromResource(R.drawable.offline));
            }
        }
    }

    public void setMarkerVisible(String title,boolean visible){
        MapOverlay markerOverlay=findMarkerByTitle(title);
        if(markerOverlay!=null){
            // Only the label is toggled; the marker icon stays on the map.
            markerOverlay.getLabel().setVisible(visible);
        }
    }

    public MapOverlay addMarker(LatLng latLng,String title,String label, Boolean isOnline,double rotate){
        LatLng llBar = latLng;
        MapOverlay markerOverlay=new MapOverlay();
        MarkerOptions ooBar = new MarkerOptions().position(llBar).zIndex(9).draggable(false).title(title);
        if(isOnline){
            ooBar.icon(BitmapDescriptorFactory.fromResource(R.drawable.online));
            ooBar.rotate((float) rotate);
        }else{
            ooBar.icon(BitmapDescriptorFactory.fromResource(R.drawable.offline));
            // Forcing rotate to 0 here keeps the label built below unturned as well.
            rotate=0;
        }
        markerOverlay.setMarker((Marker)map.addOverlay(ooBar));

        // The label's zIndex 10 draws it above the marker's 9.
        TextOptions textOption = new TextOptions()
                .bgColor(Color.TRANSPARENT)
                .fontSize(32)
                .fontColor(Color.BLACK)
                .zIndex(10)
                .text(label).typeface(Typeface.DEFAULT_BOLD).position(llBar).rotate((float) rotate);

        markerOverlay.setLabel((Text)map.addOverlay(textOption));
        markerOverlay.getLabel().setVisible(visible);
        markers.add(markerOverlay);
        return markerOverlay;
    }

    public void reset() {

        // Same effect as clearAll.
        clearAll();
    }
}
