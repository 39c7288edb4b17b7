/*
 * Treats the given point as a GPS coordinate and converts it into Baidu map coordinates with the
 * Baidu SDK converter, returning the converted point.
 */
package cn.valmetec.deepmonitor.Helpers;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

public class GpsConverter {
    public static LatLng convertToBaidu(LatLng sourcePt){
        CoordinateConverter converter  = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        // sourcePt待转换坐标
        converter.coord(sourcePt);
        LatLng desPt = converter.convert();
        return desPt;
    }
}
