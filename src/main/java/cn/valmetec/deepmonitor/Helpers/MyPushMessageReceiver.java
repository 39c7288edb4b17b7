/*
 * Receives Baidu push service callbacks and records each in a shared text log. Every callback
 * builds a one-line description, writes it to Logcat, and passes it to appendLog, which stamps it
 * with the time and adds it to AppState.pushLog. The message and notification callbacks also parse
 * their custom content as JSON, reading "mykey" when present; parse failures are printed and do
 * not stop the logging. Only onNotificationArrived starts an activity: it opens LoginActivity
 * unless the notification is about an update or upgrade.
 */
package cn.valmetec.deepmonitor.Helpers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.valmetec.deepmonitor.LoginActivity;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息的接收器，通过广播接收各种消息。
 */
public class MyPushMessageReceiver extends PushMessageReceiver {
    /** TAG to Log */
    public static final String TAG = MyPushMessageReceiver.class.getSimpleName();

    /**
     * 把带时间戳的回调信息追加到共享的日志文本中
     */
    private void appendLog(Context context, String message) {
        Log.d(TAG, "updateContent");
        String logText = "" + AppState.pushLog;
        // Entries are separated by newlines, with nothing added before the first one.
        if (!logText.equals("")) {
            logText += "\n";
        }
        // Time of day only, with dashes between fields, so an entry reads like "09-30-05: onUnbind
        // errorCode=0 requestId = r1".
        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss");
        logText += sdf.format(new Date()) + ": ";
        logText += message;
        AppState.pushLog = logText;
        Intent i = new Intent();
        i.setClass(context.getApplicationContext(), LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * 绑定请求结果的回调函数。
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        // Bind results are logged whether they succeeded or failed, with the ids the service
        // returned; nothing else is stored.
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
        appendLog(context, responseString);
    }

    /**
     * delTags() 的回调函数。
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
        // The tag lists print through List.toString, e.g. [a, b].
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
        appendLog(context, responseString);
    }

    /**
     * listTags() 的回调函数。
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        // The requestId is not part of this entry.
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        Log.d(TAG, responseString);
        appendLog(context, responseString);
    }

    /**
     * 接收透传消息的函数。
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        String messageString = "透传消息 message=\"" + message
                + "\" customContentString=" + customContentString;
        Log.d(TAG, messageString);
        // 自定义内容获取方式，mykey和myvalue对应透传消息推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        appendLog(context, messageString);
    }

    /**
     * 接收通知到达的函数。
     */
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        Log.d(TAG, notifyString);
        // 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Logged before the update check, so skipped notifications still appear in the log.
        appendLog(context, notifyString);

        // 更新或升级类通知不打开登录界面
        if((title.contains("更新")||description.contains("更新")
                ||title.contains("升级")||description.contains("升级"))){
            return;
        }

        Intent i = new Intent();
        i.setClass(context.getApplicationContext(), LoginActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.getApplicationContext().startActivity(i);
    }

    /**
     * 接收通知点击的函数。
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        // A click is only logged; no screen is opened from here.
        String notifyString = "通知点击 title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Log.d(TAG, notifyString);

        // 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        appendLog(context, notifyString);
    }

    /**
     * setTags() 的回调函数。
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
        // Same entry format as onDelTags.
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);

        appendLog(context, responseString);
    }

    /**
     * 解绑定的回调函数。
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        // Logged with the error code whether or not the unbind succeeded.
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, responseString);

        appendLog(context, responseString);
    }
}
