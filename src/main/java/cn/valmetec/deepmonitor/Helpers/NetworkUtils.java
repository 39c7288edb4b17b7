/*
 * Reports how the device is online and finds a local IPv4 address. getNetworkType checks Wi-Fi
 * first, then mobile, and returns 0, 1 or 2. getLocalIpAddress walks every interface and returns
 * the first non-loopback address written as a dotted IPv4 quad, or null.
 */
package cn.valmetec.deepmonitor.Helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Pattern;

public class NetworkUtils {
    /*
    * 0: 未联网
    * 1: wifi联网
    * 2: 2g/3g...
    */
    public static int getNetworkType(Context context) {
        int netType = 0;                                            //未连接
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // CONNECTING counts the same as CONNECTED, so a device still joining Wi-Fi already reports
        // 1.
        NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        //state为连接的状态 CONNECTED为已连接状态，CONNECTING为正在连接状态
        if (wifiState == NetworkInfo.State.CONNECTED
                || wifiState == NetworkInfo.State.CONNECTING) {       //wifi网络连接有两种可能
            netType = 1;                                            //wifi网络已连接
        } else {
            // Mobile is checked only when wifi is neither connected nor connecting, so wifi wins
            // when both are up.
            // A device without a mobile radio has no mobile network info.
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
            // A null mobileState equals neither constant, so a device with no mobile info returns
            // 0.
            if (mobileState == NetworkInfo.State.CONNECTING
                    || mobileState == NetworkInfo.State.CONNECTED) {  //移动网络连接有两种可能
                netType = 2;                                        //移动网络已连接
            }
        }
        return netType;
    }

    public static String getLocalIpAddress(){
        try {
            // Each of the four dot-separated parts must be 0 to 255, so a part of 255 matches and
            // 256 does not; IPv6 text contains colons and never matches, so IPv6 addresses are
            // skipped.
            final String ipRex = "^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$";
            Pattern pattern = Pattern.compile(ipRex);
            Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces();
            while (eni.hasMoreElements()) {
                NetworkInterface intf = eni.nextElement();
                Enumeration<InetAddress> ipAddrs = intf.getInetAddresses();
                while (ipAddrs.hasMoreElements()) {
                    InetAddress inetAddress = ipAddrs.nextElement();
                    // The first match in enumeration order is returned, so with several interfaces
                    // up the result follows that order.
                    if (!inetAddress.isLoopbackAddress() && pattern.matcher(inetAddress.getHostAddress()).matches()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (SocketException ex){
        }
        // Reached when nothing matches or the interface list cannot be read.
        return null;
    }
}
