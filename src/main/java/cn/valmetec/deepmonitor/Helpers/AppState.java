package cn.valmetec.deepmonitor.Helpers;

/**
 * The push callbacks' log, one time-stamped line each, held in a static field. It starts empty.
 */
public  class AppState {
    public static String pushLog = "";
}
