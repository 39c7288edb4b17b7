/*
 * Draws a heat map of GPS fixes on a Baidu map. toWeightedPoints turns fixes into equally weighted
 * points. showHeatMap removes the current layer and starts HeatMapTask, which builds the new layer
 * on a background thread and adds it on the UI thread. The instance field heatMap holds the layer
 * now on the map, which clearHeatMap removes.
 */
package cn.valmetec.deepmonitor.Helpers;

import android.os.AsyncTask;

import cn.valmetec.deepmonitor.Models.GpsFix;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.HeatMap;
import com.baidu.mapapi.map.WeightedLatLng;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HeatMapOverlay {
    public static List<LatLng> points=null;
    public static List<WeightedLatLng> weightedPoints=null;
    public static Date lastUpdated;
    private BaiduMap map;
    private HeatMap heatMap;
    public HeatMapOverlay(BaiduMap map) {
        this.map = map;
    }

    public void clearHeatMap(){
        if(heatMap!=null){
            heatMap.removeHeatMap();
            heatMap=null;
        }
    }

    /**
     * Every fix gets weight 1, so only the density of fixes shapes the map; an empty input gives
     * an empty list.
     */
    public static List<WeightedLatLng> toWeightedPoints(List<GpsFix> fixes){
        List<WeightedLatLng> weighted=new ArrayList<WeightedLatLng>();
        LatLng latLng = null;
        for (GpsFix fix : fixes){
            latLng = new LatLng(fix.getLatitude(),fix.getLongitude());
            weighted.add(new WeightedLatLng(latLng,1d));
        }
        return weighted;
    }

    class HeatMapTask extends AsyncTask<Void,Void,Void> {
        private List<WeightedLatLng> points=null;
        private BaiduMap map;
        private HeatMap built;
        public HeatMapTask(List<WeightedLatLng> ps,BaiduMap map){
            this.points=ps;
            this.map=map;
        }
        @Override
        protected Void doInBackground(Void... voids) {

            // Building runs in doInBackground, off the UI thread; the map itself is only touched
            // later in onPostExecute.
            built=new HeatMap.Builder().weightedData(points).build();
            return null;
        }

        @Override
        protected  void onPostExecute(Void v){
            // The heat map takes the outer heatMap field only as it is added, after the one shown
            // before is removed, so clearHeatMap can later remove it even when two tasks overlap.
            if(built!=null){
                clearHeatMap();
                heatMap=built;
                HeatMapOverlay.this.map.addHeatMap(heatMap);
            }
        }
    }

    public void showHeatMap(List<WeightedLatLng> latlngs){
        if(heatMap!=null){
            clearHeatMap();
        }

        // The old layer is already gone before the new one is built, so no heat map shows while
        // the task runs.
        new HeatMapTask(latlngs,map).execute();
    }
}
