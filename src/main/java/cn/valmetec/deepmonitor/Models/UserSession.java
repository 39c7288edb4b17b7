/*
 * Static registry of open activities. addActivity and removeActivity keep the list in step with
 * each activity's lifecycle. clear finishes every registered activity that is not already
 * finishing, then empties the list.
 */
package cn.valmetec.deepmonitor.Models;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前登录会话打开的界面。BaseActivity 创建时登记、销毁时移除；
 * 退出登录和修改密码后调用 clear()，关闭会话中所有界面。
 */
public class UserSession {
    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭登记的所有界面并清空列表。
     */
    public static void clear() {
        // Loops over a copy, so changes to the list during the loop cannot throw a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
