package cn.valmetec.deepmonitor.Helpers;

/**
 * A process-wide string held in a static field. It starts as empty and any code can overwrite it.
 */
public  class AppState {
    public static String sharedValue = "";
}
