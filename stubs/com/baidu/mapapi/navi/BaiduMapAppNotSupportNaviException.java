// Stand-in for the Baidu map SDK: thrown when the Baidu map app is missing, so navigation cannot be handed to it.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {
    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
