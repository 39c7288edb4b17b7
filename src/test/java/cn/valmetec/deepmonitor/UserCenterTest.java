/*
 * Robolectric tests for the user centre and the screens it opens, each run against the replacement
 * service that ServiceRule puts back to its data file before every test. Small helpers build
 * activities with setup(), read TextView text and drain the main looper, and tapUpdate fills and
 * submits the password form while waiting out ClickThrottle. The tests cover row navigation, the
 * signed-in owner's details, the SMS-code password change and its validation order, cache
 * clearing, the version download and the update-history browser with its Back handling.
 */
package cn.valmetec.deepmonitor;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.concurrent.*;

import cn.valmetec.deepmonitor.Helpers.VehicleWorkDbHelper;
import cn.valmetec.deepmonitor.api.ServerApi;

import static cn.valmetec.deepmonitor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    @Rule
    public final ServiceRule service = new ServiceRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tests write to and read back this same "data" file, so the values set here are the ones the
     * screens see.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // A null intent stands for a plain explicit intent to the class; setup() carries the
        // activity through create, start and resume.
        return Robolectric.buildActivity(type, intent == null ? new Intent(context, type) : intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ClickThrottle allows one update tap per 2 s of real time. */
    private static void tapUpdate(Activity pwd, String code, String first, String second) throws InterruptedException {
        ((EditText) pwd.findViewById(R.id.et_smscode)).setText(code);
        ((EditText) pwd.findViewById(R.id.et_newpsw)).setText(first);
        ((EditText) pwd.findViewById(R.id.et_newpsw2)).setText(second);
        // 2100 ms clears the 2 s throttle with 100 ms to spare; the throttle counts real time, so
        // advancing the looper's clock would not be enough.
        Thread.sleep(2100);
        pwd.findViewById(R.id.btn_updatepsw).performClick();
        // Idling runs what the click posted, so its toast or field error can be checked right
        // after.
        idle();
    }

    @Test
    public void rowsOpenTheirScreensAndFeedbackItsTitle() {
        signIn(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD);
        Activity center = open(UserCenterActivity.class, null);
        assertEquals("用户中心", text(center, R.id.title_text));
        int[] rows = {R.id.rl_personal, R.id.rl_pwd, R.id.rl_cache, R.id.rl_about, R.id.rl_feedback};
        Class<?>[] screens = {PersonalActivity.class, PwdActivity.class, CacheActivity.class, AboutActivity.class, FeedbackActivity.class};
        Intent intent = null;
        for (int i = 0; i < rows.length; i++) {
            center.findViewById(rows[i]).performClick();
            intent = shadowOf(center).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        assertEquals("意见反馈", text(open(FeedbackActivity.class, intent), R.id.title_text));
    }

    @Test
    public void personalInfoShowsTheSignedInOwner() {
        signIn(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD);
        Activity personal = open(PersonalActivity.class, null);
        int[] ids = {R.id.title_text, R.id.username_edit, R.id.number_edit, R.id.tractorcount_edit,
                R.id.province_edit, R.id.city_editt, R.id.county_edit, R.id.familyadress_edit};
        String[] values = {"个人信息", "王建国", ONE_VEHICLE_PHONE, "1", "山东省", "济南市", "章丘区", "山东省济南市章丘区刁镇王家村128号"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(values[i], text(personal, ids[i]));
        }
    }

    /** Code to the owner's phone, 300 s countdown; the right code changes the password and ends the session. */
    @Test
    public void passwordChangeEndsSessionAndNewPasswordSignsIn() throws Exception {
        signIn(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD);
        // The stored login is seeded so that the password change can be seen to blank it
        // afterwards.
        prefs.edit().putString("name", ONE_VEHICLE_PHONE).putString("pass", ONE_VEHICLE_PASSWORD).commit();
        Activity center = open(UserCenterActivity.class, null);
        center.findViewById(R.id.rl_pwd).performClick();
        Activity pwd = open(PwdActivity.class, shadowOf(center).getNextStartedActivity());
        assertEquals("密码更改", text(pwd, R.id.title_text));

        TextView getCode = pwd.findViewById(R.id.get_validation_code);
        getCode.performClick();
        // The code request goes through the service, so the test polls for the toast with the
        // masked phone before checking the countdown.
        waitUntil(() -> "验证码已发送至138****5678".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("获取验证码(300)", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        // Advancing 300 s of looper time runs the whole countdown, after which the label resets
        // and the button is clickable again.
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // The right code is read from the replacement service's record of the last SMS sent to
        // that phone.
        tapUpdate(pwd, ServiceRule.lastSmsCode(ONE_VEHICLE_PHONE), "newpass9", "newpass9");
        waitUntil(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs.getString("pass", null));
        assertEquals(0, MainActivity.loginFlag);
        assertTrue(pwd.isFinishing() && center.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(pwd).getNextStartedActivity().getComponent().getClassName());
        // Both logins go straight to the service: the new password must give status 1 and the old
        // one must not.
        assertEquals(Integer.valueOf(1), new ServerApi().ownerLogIn(ONE_VEHICLE_PHONE, "newpass9", true).getStatus());
        assertNotEquals(Integer.valueOf(1), new ServerApi().ownerLogIn(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD, true).getStatus());
    }

    /** Blank fields, then a mismatch, then a short password are refused in that order; a wrong code gets its message. */
    @Test
    public void passwordRulesInOrderAndWrongCode() throws Exception {
        signIn(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD);
        Activity pwd = open(PwdActivity.class, null);
        EditText first = pwd.findViewById(R.id.et_newpsw);
        // The blank code is paired with mismatched passwords, so the blank check has to come
        // before the mismatch check for this toast to appear.
        tapUpdate(pwd, "", "ab", "abc");
        assertEquals("请输入完整", ShadowToast.getTextOfLatestToast());
        tapUpdate(pwd, "123456", "ab", "abc");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // A mismatch is shown only by toast; the field error stays null until the length rule
        // fails on "abc" below.
        assertNull(first.getError());
        tapUpdate(pwd, "123456", "abc", "abc");
        assertEquals("密码至少4位", first.getError().toString());

        pwd.findViewById(R.id.get_validation_code).performClick();
        waitUntil(() -> ServiceRule.lastSmsCode(ONE_VEHICLE_PHONE) != null);
        // Picks a code that cannot equal the one sent: "000001" when the real code is "000000",
        // otherwise "000000".
        tapUpdate(pwd, ServiceRule.lastSmsCode(ONE_VEHICLE_PHONE).equals("000000") ? "000001" : "000000", "abcd", "abcd");
        waitUntil(() -> "验证码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pwd.isFinishing());
    }

    /** Size: cache dirs plus cached work rows; clearing empties both and drops the stored login. */
    @Test
    public void clearCacheEmptiesDirsAndWorkTable() throws Exception {
        File dir = new File(context.getCacheDir(), "img");
        dir.mkdirs();
        java.nio.file.Files.write(new File(dir, "a.bin").toPath(), new byte[2018]);
        Calendar now = Calendar.getInstance();
        VehicleWorkDbHelper db = new VehicleWorkDbHelper(context, null);
        // Calendar months are 0-based, hence the +1; the rows for the current year and month are
        // saved under the same key they were fetched with.
        db.saveVehicleWork(new ServerApi().getVehiclesWork("37018101", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1), "37018101");
        // The replacement service's data yields 30 work rows for that key.
        assertEquals(30, db.countVehicleWork());
        prefs.edit().putInt("mAutoLogin", 1).putString("name", ONE_VEHICLE_PHONE).putString("pass", ONE_VEHICLE_PASSWORD).commit();

        Activity cache = open(CacheActivity.class, null);
        // The size label is read once the screen opens, with the 2018-byte file and the saved rows
        // both in place.
        assertEquals("2.00KB", text(cache, R.id.cache_size));
        cache.findViewById(R.id.clear_btn).performClick();
        assertFalse(dir.exists());
        assertEquals(0, db.countVehicleWork());
        assertEquals("0K", text(cache, R.id.cache_size));
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getInt("mAutoLogin", 1));
        // Both values must be empty strings: a null for either would put "null" into the joined
        // text.
        assertEquals("", prefs.getString("name", null) + prefs.getString("pass", null));
    }

    /** A newer app.ver version shows the download, which queues the apk; history opens the update page. */
    @Test
    public void aboutOffersNewerVersionDownloadAndUpdateHistory() {
        // The version set here holds only until ServiceRule's next reset, which runs before each
        // test.
        ServiceRule.setVersion("1.1", "修复已知问题");
        Activity about = open(AboutActivity.class, null);
        assertEquals("关于", text(about, R.id.title_text));
        View download = about.findViewById(R.id.downLoad);
        // The version check completes asynchronously, so the test waits for the download view to
        // become visible.
        waitUntil(() -> download.getVisibility() == View.VISIBLE);
        assertEquals("最新版本V1.1", text(about, R.id.latestVersion));
        download.performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request must be queued, aimed at the apkUrl system property and saved to a
        // path ending in update.apk.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(System.getProperty("deepmonitor.apkUrl"), request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("update.apk"));

        about.findViewById(R.id.update_history).performClick();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(System.getProperty("deepmonitor.updatePageUrl"), browser.getStringExtra("paramUrl"));
    }

    /** The page title is the screen title; Back goes back inside the page, then closes the screen. */
    @Test
    public void updateHistoryTitleAndBackInsidePage() throws Exception {
        String url = System.getProperty("deepmonitor.updatePageUrl");
        Activity about = open(AboutActivity.class, null);
        about.findViewById(R.id.update_history).performClick();
        BrowserActivity browser = open(BrowserActivity.class, shadowOf(about).getNextStartedActivity());
        // The WebView is expected to be the first child of the frm_browser container.
        WebView web = (WebView) ((ViewGroup) browser.findViewById(R.id.frm_browser)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        // Robolectric's WebView loads nothing: hand it the served pages' history and titles.
        String page = read(url);
        // Each page is pushed onto the shadow's history before its title is delivered, so the
        // later Back has a page to return to.
        shadow.pushEntryToHistory(url);
        // (?s) lets the pattern span line breaks; the whole page is replaced by the text inside
        // its first title element, and that text goes to the page's chrome client.
        shadow.getWebChromeClient().onReceivedTitle(web, page.replaceAll("(?s).*<title>(.*?)</title>.*", "$1"));
        assertEquals("更新历史", text(browser, R.id.title_text));
        // The first href on the page is resolved against the page's own URL, so a relative link
        // becomes an absolute one.
        String link = new URL(new URL(url), page.replaceAll("(?s).*?href=\"(.*?)\".*", "$1")).toString();
        shadow.pushEntryToHistory(link);
        shadow.getWebChromeClient().onReceivedTitle(web, read(link).replaceAll("(?s).*<title>(.*?)</title>.*", "$1"));
        assertEquals("V1.0更新说明", text(browser, R.id.title_text));

        // The first Back must step back inside the page history to the first URL and leave the
        // screen open; only the second Back finishes it.
        pressBack(browser);
        assertEquals(url, web.copyBackForwardList().getCurrentItem().getUrl());
        assertFalse(browser.isFinishing());
        pressBack(browser);
        assertTrue(browser.isFinishing());
    }

    private static void pressBack(Activity activity) {
        // Both the down and the up event are dispatched, as a real Back key press sends both.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static String read(String url) throws Exception {
        // The page is read as UTF-8, and try-with-resources closes the stream even when reading
        // fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
