// Stand-in for the Baidu map SDK: hands a driving route to the installed Baidu map app, or throws when that app is missing.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {
    private static final String MAP_APP = "com.baidu.BaiduMap";

    /** Opens the map app's route page from the start to the end point (same URI form the app's own chooser uses). */
    public static void openBaiduMapNavi(NaviParaOption option, Context context)
            throws BaiduMapAppNotSupportNaviException {
        try {
            context.getPackageManager().getPackageInfo(MAP_APP, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new BaiduMapAppNotSupportNaviException("Baidu map app is not installed");
        }
        String uri = "baidumap://map/direction?origin=" + point(option.startPoint, "起点")
                + "&destination=" + point(option.endPoint, "终点") + "&mode=driving";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(MAP_APP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String point(LatLng ll, String name) {
        return "latlng:" + ll.latitude + "," + ll.longitude + "|name:" + name;
    }
}
