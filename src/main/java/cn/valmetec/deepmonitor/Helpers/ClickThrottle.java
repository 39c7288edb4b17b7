/*
 * Flags repeated clicks using static fields shared by every caller, so all buttons feed one
 * last-click record.
 */
package cn.valmetec.deepmonitor.Helpers;

public class ClickThrottle {
    private static long lastClickTime = 0;
    private static long interval = 2000;
    private static String lastClickTag = "";
    public static boolean isClickTooFast(String tag) {
        return isClickTooFast(tag,2000);
    }

    //是否短时间内快速多次点击同一个按钮,默认点击事件阈值为2秒；任意两次点击间隔小于500毫秒也视为过快
    public static boolean isClickTooFast(String tag,long millis) {
        interval=millis;
        Boolean flag = false;
        long currentClickTime = System.currentTimeMillis();//获取系统时间（19700101到现在的毫秒数）
        // With the default 2000 ms: tag a at 0, then a at 1500, is too fast; b at 1500 is not, but
        // b at 300 is, by the 500 ms rule below.
        if( lastClickTag.equals(tag)&&lastClickTime!=0 && (currentClickTime - lastClickTime < interval)) {
            flag = true;
        }

        if(lastClickTime!=0&&(currentClickTime - lastClickTime<500) ){
            flag=true;
        }

        // Recorded even when the click was flagged, so a burst keeps measuring from its latest
        // click.
        lastClickTime = currentClickTime;//保存本次点击事件
        lastClickTag=tag;
        return flag;
    }
}
