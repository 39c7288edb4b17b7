// Stand-in for the Baidu push SDK: the broadcast actions and extras the push service sends to the
// app's PushMessageReceiver (the manifest registers the receiver for the four actions).
package com.baidu.android.pushservice;

public final class PushConstants {

    /** A pass-through message: EXTRA_PUSH_MESSAGE_STRING, EXTRA_EXTRA. */
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    /** The result of a PushManager method: EXTRA_METHOD, EXTRA_ERROR_CODE, EXTRA_REQUEST_ID and per method the rest. */
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    /** A notification was clicked: EXTRA_NOTIFICATION_TITLE, EXTRA_NOTIFICATION_CONTENT, EXTRA_EXTRA. */
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
    /** A notification arrived: EXTRA_NOTIFICATION_TITLE, EXTRA_NOTIFICATION_CONTENT, EXTRA_EXTRA. */
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";

    /** String: which method ACTION_RECEIVE answers, one of the METHOD_ values. */
    public static final String EXTRA_METHOD = "method";
    /** int: 0 on success. */
    public static final String EXTRA_ERROR_CODE = "error_code";
    /** String: id of the request answered. */
    public static final String EXTRA_REQUEST_ID = "request_id";
    /** String (bind): the app id, user id and channel id of the binding. */
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    /** ArrayList&lt;String&gt; (set/del tags): the tags that were and were not set/deleted. */
    public static final String EXTRA_SUCCESS_TAGS = "success_tags";
    public static final String EXTRA_FAIL_TAGS = "fail_tags";
    /** ArrayList&lt;String&gt; (list tags): the tags. */
    public static final String EXTRA_TAGS = "tags";
    /** String: the message text, the notification title and description, the custom content (JSON). */
    public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";
    public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
    public static final String EXTRA_NOTIFICATION_CONTENT = "notification_content";
    public static final String EXTRA_EXTRA = "extra_extra_custom_content";

    public static final String METHOD_BIND = "method_bind";
    public static final String METHOD_UNBIND = "method_unbind";
    public static final String METHOD_SET_TAGS = "method_set_tags";
    public static final String METHOD_DEL_TAGS = "method_del_tags";
    public static final String METHOD_LIST_TAGS = "method_listtags";

    private PushConstants() {
    }
}
