// Stand-in for the Baidu push SDK: starting the push work and setting tags. There is no push server:
// the state (api key, binding ids, tags) is kept in the process and each call is answered the way the
// service answers, by an ACTION_RECEIVE broadcast to the app's own package (see PushConstants).
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class PushManager {

    private static final AtomicLong requestCounter = new AtomicLong(System.currentTimeMillis());

    private static String apiKey;
    private static String userId;
    private static String channelId;
    private static final Set<String> tags = new LinkedHashSet<>();

    /**
     * Binds the app to the push service with its api key (loginType 0: api key); the receiver
     * hears onBind with the binding's ids. The ids are made on the first bind of the process.
     */
    public static synchronized void startWork(Context context, int loginType, String apiKey) {
        PushManager.apiKey = apiKey;
        if (channelId == null) {
            channelId = Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
            userId = Long.toString(UUID.randomUUID().getLeastSignificantBits() & Long.MAX_VALUE);
        }
        Intent answer = answer(context, PushConstants.METHOD_BIND);
        answer.putExtra(PushConstants.EXTRA_APP_ID, PushManager.apiKey);
        answer.putExtra(PushConstants.EXTRA_USER_ID, userId);
        answer.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
        context.sendBroadcast(answer);
    }

    /**
     * Adds the tags to the binding; the receiver hears onSetTags with them all set.
     */
    public static synchronized void setTags(Context context, List<String> newTags) {
        ArrayList<String> success = new ArrayList<>();
        if (newTags != null) {
            for (String tag : newTags) {
                tags.add(tag);
                success.add(tag);
            }
        }
        Intent answer = answer(context, PushConstants.METHOD_SET_TAGS);
        answer.putStringArrayListExtra(PushConstants.EXTRA_SUCCESS_TAGS, success);
        answer.putStringArrayListExtra(PushConstants.EXTRA_FAIL_TAGS, new ArrayList<String>());
        context.sendBroadcast(answer);
    }

    private static Intent answer(Context context, String method) {
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConstants.EXTRA_METHOD, method);
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushConstants.EXTRA_REQUEST_ID, Long.toString(requestCounter.incrementAndGet()));
        return intent;
    }
}
