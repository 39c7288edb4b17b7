/*
 * Measures and empties the app's internal and external cache directories and renders byte counts
 * as short size strings. getTotalCacheSize sums both directory trees through the recursive
 * getDirSize, adds the figure from VehicleWorkDbHelper.countVehicleWork, and formats the total
 * with formatSize. clearCache walks the same two directories with deleteDir. The external
 * directory is only touched while external storage reports MEDIA_MOUNTED.
 */
package cn.valmetec.deepmonitor.Helpers;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {

    // 取得文件夹大小
    public static  long getDirSize(File dir) {

        long dirSize = 0;
        try
        {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].isDirectory())
                {
                    dirSize += getDirSize(files[i]);
                }
                else
                {
                    dirSize += files[i].length();
                }
            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return dirSize;
    }

    //转换文件大小
    public  static String formatSize(double fileS) {
        String M = "";
        double sizeDouble = fileS;
        double kb = ((sizeDouble / 1024));
        String km = "KB";
        // Under 1 KB, values above 10 print raw with a double suffix, e.g. 500.0B, and 10 or less
        // print as 0K.
        if(kb < 1){
            if(sizeDouble>10){
                M = sizeDouble + "B";
            }else {
                M = "0K";
            }
            return M;
        }

        double mb = ((kb / 1024));
        String ml = "MB";
        if(mb < 1){
            // Each larger unit rounds half-up to two places, e.g. 1536 gives kb 1.5 and "1.50KB";
            // exactly 1048576 fails mb < 1 and becomes "1.00MB".
            M = new BigDecimal(Double.toString(kb)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()+km;
            return M;
        }


        double gb = ((mb / 1024));
        String gl = "GB";
        if(gb < 1){
            M = new BigDecimal(Double.toString(mb)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()+ml;
            return M;
        }

        double tb = ((gb / 1024));
        String tl = "TB";
        if(tb < 1){
            M = new BigDecimal(Double.toString(gb)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + gl;
            return M;
        }else {
            M = new BigDecimal(tb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + tl;
            return M;
        }

    }

    public static String getTotalCacheSize(Context context) {
        long cacheSize = getDirSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheSize += getDirSize(context.getExternalCacheDir());
        }
        // The database figure is ten per cached work row and is added to the byte total before
        // formatting.
        cacheSize+=new VehicleWorkDbHelper(context,null).countVehicleWork();
        return formatSize(cacheSize);
    }

    public static void clearCache(Context context) {
        // deleteDir removes the cache directories themselves as well as their contents; the
        // database rows counted in getTotalCacheSize are left in place.
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    private static boolean deleteDir(File dir) {
        // A plain file skips the loop and is deleted directly; the first child that fails to
        // delete stops the walk with false.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }
}
