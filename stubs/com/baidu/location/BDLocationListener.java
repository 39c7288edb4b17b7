// Stand-in for the Baidu location SDK: the callback a LocationClient hands its fixes to.
package com.baidu.location;

public interface BDLocationListener {

    /**
     * Called on the main thread with each fix; a fix that failed carries locType
     * {@link BDLocation#TypeNone} and the SDK's "no value" coordinates.
     */
    void onReceiveLocation(BDLocation location);
}
