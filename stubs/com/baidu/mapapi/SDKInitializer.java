// Stand-in for the Baidu map SDK: records that the map SDK was initialised and the coordinate type chosen.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;
    private static CoordType coordType = CoordType.BD09LL;

    /** Remembers the application context; the stand-in needs no key or native library. */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** True once initialize has run. */
    public static boolean isInitialized() {
        return appContext != null;
    }

    /** Coordinates handed to and returned by the map are of this type. */
    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    public static CoordType getCoordType() {
        return coordType;
    }
}
