/*
 * Robolectric tests of the push receiver. Bind results, tag results and pass-through messages are
 * appended to the shared AppState.pushLog as time-stamped lines. A notification arrival adds a log
 * line and opens the login screen unless its title or content speaks of an update. The log is a
 * static string, so it is emptied before each test. Broadcasts go to the app's own package and are
 * delivered by idling the main looper.
 */
package cn.valmetec.deepmonitor;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import cn.valmetec.deepmonitor.Helpers.AppState;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    @Rule
    public final ServiceRule service = new ServiceRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void emptyLog() {
        // pushLog is static and would otherwise carry lines over from earlier tests in the same
        // process.
        AppState.pushLog = "";
    }

    /** Sends a push broadcast to the app's package, as the push service does, and lets it be delivered. */
    private void push(String action, String extra1, String value1, String extra2, String value2) {
        // Limiting the broadcast to the app's package reaches only its receivers; idling the main
        // looper delivers it before the test reads the log.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
                .putExtra(extra1, value1).putExtra(extra2, value2));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindTagsAndMessageAreLoggedWithTimeStamps() {
        // The bind result and the tag result are expected as the first two log lines, ahead of the
        // message.
        PushManager.startWork(app, 0, "YOUR_BAIDU_PUSH_API_KEY");
        PushManager.setTags(app, Collections.singletonList("drivers"));
        push(PushConstants.ACTION_MESSAGE, PushConstants.EXTRA_PUSH_MESSAGE_STRING, "保养提醒",
                PushConstants.EXTRA_EXTRA, "{\"mykey\":\"1\"}");

        String[] lines = AppState.pushLog.split("\n");
        assertEquals(AppState.pushLog, 3, lines.length);
        // Each line begins with three two-digit groups separated by dashes, then ": ".
        String stamp = "\\d\\d-\\d\\d-\\d\\d: ";
        assertTrue(lines[0], lines[0].matches(stamp + "onBind errorCode=0 appid=YOUR_BAIDU_PUSH_API_KEY userId=\\d+ channelId=\\d+ requestId=\\d+"));
        assertTrue(lines[1], lines[1].matches(stamp + "onSetTags errorCode=0 sucessTags=\\[drivers\\] failTags=\\[\\] requestId=\\d+"));
        assertTrue(lines[2], lines[2].matches(stamp + "透传消息 message=\"保养提醒\" customContentString=\\{\"mykey\":\"1\"\\}"));
    }

    @Test
    public void notificationOpensLoginUnlessItSpeaksOfAnUpdate() {
        push(PushConstants.ACTION_NOTIFICATION_ARRIVED, PushConstants.EXTRA_NOTIFICATION_TITLE, "作业提醒",
                PushConstants.EXTRA_NOTIFICATION_CONTENT, "今日作业已统计");
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The receiver has no task of its own, so the login intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // An update word in the title (版本更新) or in the content (新版本) starts no login, yet each
        // notification still adds a line, three in all.
        push(PushConstants.ACTION_NOTIFICATION_ARRIVED, PushConstants.EXTRA_NOTIFICATION_TITLE, "版本更新",
                PushConstants.EXTRA_NOTIFICATION_CONTENT, "新功能");
        push(PushConstants.ACTION_NOTIFICATION_ARRIVED, PushConstants.EXTRA_NOTIFICATION_TITLE, "通知",
                PushConstants.EXTRA_NOTIFICATION_CONTENT, "请升级到新版本");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(3, AppState.pushLog.split("\n").length);
    }
}
