package cn.valmetec.deepmonitor.Helpers;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Map helpers for handing a position over to an outside navigation app.
 */
public class MapUtils {

    /**
     * Converts a BD-09 (Baidu) coordinate to GCJ-02, the system the Amap and Tencent apps use.
     * Returns {lat, lng}.
     */
    public static double[] bd09ToGcj02(double lat, double lng) {
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        double gcjLng = z * Math.cos(theta);
        double gcjLat = z * Math.sin(theta);
        return new double[]{gcjLat, gcjLng};
    }

    /**
     * True when a package of that name is installed on the device.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
