// Stand-in for the Baidu navigation SDK: where the SDK keeps its files.
package com.baidu.navisdk.adapter;

import android.os.Environment;

public class PackageUtil {

    /**
     * Path of the external storage when it is mounted, else null.
     */
    public static String getSdcardDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }
}
