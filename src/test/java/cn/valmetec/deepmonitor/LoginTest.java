/*
 * Tests the login screen against the users that ServiceRule provides: form checks, server refusals
 * and the login log, a successful sign-in that stores the profile and opens main, the countdown
 * after five failures, auto-login on a later start, the password eye, the profile's JSON round
 * trip and the version notice. setUp routes every AsyncTask onto a cached thread pool so
 * background work runs on real threads, and tearDown stops that pool so no task outlives its test.
 * Each test starts as a later launch: consent accepted, startupState and loginFlag at zero.
 * Results arrive off the main thread, so the assertions go through waitUntil, which keeps running
 * the main looper.
 */
package cn.valmetec.deepmonitor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import cn.valmetec.deepmonitor.Helpers.PrivateFileStore;
import cn.valmetec.deepmonitor.Models.LocalDataSetApp;
import cn.valmetec.deepmonitor.Models.UserProfile;

import static cn.valmetec.deepmonitor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final ServiceRule service = new ServiceRule();

    /** The app's tasks run here, so the countdown's sleep ends (interrupted) with the test. */
    private final ExecutorService tasks = Executors.newCachedThreadPool();
    /**
     * The same Application that the screens read their preferences and private files from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // After this, AsyncTask work runs on the tasks pool instead of Robolectric's default
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // A later start: the disclaimer was accepted, nobody signed in in this process.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putInt("content", DisclaimerActivity.consentAccepted).commit();
        // Both statics outlive a test within the JVM, so they are cleared here.
        LoginActivity.startupState = 0;
        MainActivity.loginFlag = 0;
    }

    @After
    public void tearDown() throws InterruptedException {
        // shutdownNow interrupts the running tasks, and the wait keeps a still-running task from
        // posting results into the next test.
        tasks.shutdownNow();
        tasks.awaitTermination(10, TimeUnit.SECONDS);
    }

    private LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
    }

    /** ClickThrottle (on the real clock) refuses a sign-in tap within 2 s of the last one. */
    private static long lastTap;

    private static void fill(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
    }

    private static void tapSignIn(LoginActivity login, String user, String password) throws InterruptedException {
        fill(login, user, password);
        // Sleeps until 2100 ms after the previous tap, 100 ms past the throttle window. On the
        // first call lastTap is 0, so Math.max gives 0 and there is no wait; lastTap is static, so
        // the spacing holds across tests.
        Thread.sleep(Math.max(0, lastTap + 2100 - System.currentTimeMillis()));
        lastTap = System.currentTimeMillis();
        login.findViewById(R.id.user_sign_in_button).performClick();
    }

    /** The keyboard's done key on the password field. */
    private static void pressEnter(LoginActivity login, String user, String password) {
        // Unlike tapSignIn this neither uses the button nor spaces attempts, so tests can send
        // attempts back to back.
        fill(login, user, password);
        ((EditText) login.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_NULL);
    }

    @Test
    public void formAndServerRefusals() {
        LoginActivity login = openLogin();
        EditText username = login.findViewById(R.id.username);
        EditText password = login.findViewById(R.id.password);
        TextView tip = login.findViewById(R.id.loginTip);

        // 1381234567 has 10 digits and is refused by the form itself, before any request is made.
        pressEnter(login, "1381234567", ONE_VEHICLE_PASSWORD);
        assertEquals(login.getString(R.string.error_username_invalid), String.valueOf(username.getError()));
        // A 3-character password gets a password error, and the earlier username error is cleared.
        pressEnter(login, ONE_VEHICLE_PHONE, "123");
        assertEquals(login.getString(R.string.error_invalid_password), String.valueOf(password.getError()));
        assertNull(username.getError());

        // A number the service does not know: the answer appears in the tip line, not on a field.
        pressEnter(login, "13800000000", ONE_VEHICLE_PASSWORD);
        waitUntil(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("该用户名不存在！", tip.getText().toString());

        // A wrong password is shown as a field error, and the tip from the previous attempt is
        // hidden.
        pressEnter(login, ONE_VEHICLE_PHONE, "654321");
        waitUntil(() -> password.getError() != null);
        assertEquals(login.getString(R.string.error_incorrect_password), password.getError().toString());
        assertEquals(View.GONE, tip.getVisibility());

        // The user with no vehicles is refused with status 7 and gets the administrator message.
        pressEnter(login, NO_VEHICLE_PHONE, NO_VEHICLE_PASSWORD);
        waitUntil(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("该用户异常，请联系管理员!", tip.getText().toString());

        // Only the three attempts that reached the service are logged; the two form errors never
        // leave the screen.
        waitUntil(() -> ServiceRule.loginLog().size() == 3);
        String log = String.join("\n", ServiceRule.loginLog());
        // The entries must come in order with failure statuses 2 (unknown user), 3 (wrong
        // password) and 7, the first naming the unknown number.
        assertTrue(log, log.matches("(?s).*username=13800000000;.*登录失败\\[An,2].*登录失败\\[An,3].*登录失败\\[An,7]"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void successStoresUserLogsAndOpensMain() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.712);
        fix.setLongitude(117.536);
        // The granted permission and a last known GPS fix give the login log a location to record.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        LoginActivity login = openLogin();

        tapSignIn(login, ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD);
        waitUntil(login::isFinishing);

        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // loginFlag 1 tells MainActivity that it was opened straight after a sign-in.
        assertEquals(1, MainActivity.loginFlag);
        assertEquals("37018101", LocalDataSetApp.getCurrentUser().getOwnerId());
        // The stored name fills the next login form; without auto-login the password is not kept.
        LoginActivity again = openLogin();
        assertEquals(ONE_VEHICLE_PHONE, ((EditText) again.findViewById(R.id.username)).getText().toString());
        // Without auto-login the password field starts empty, although the name is filled.
        assertEquals("", ((EditText) again.findViewById(R.id.password)).getText().toString());
        // The profile is also written to the private file named by LOCALFILE_NAME; it is read back
        // here as JSON.
        String stored = new PrivateFileStore(app).readFile(app.getString(R.string.LOCALFILE_NAME));
        assertEquals("王建国", UserProfile.fromJson(stored).getOwnerName());

        // The log names the place the fix resolves to and the fix itself.
        waitUntil(() -> ServiceRule.loginLog().size() == 1);
        String entry = ServiceRule.loginLog().get(0);
        // The entry carries the resolved address beginning 北纬 and the fix as "36.712;117.536",
        // then status 1.
        assertTrue(entry, entry.matches(".*username=13812345678; .*address=北纬.*location=36.712;117.536; status=登录成功\\[An,1]"));
    }

    @Test
    public void fiveFailuresStartTheCountdown() throws Exception {
        LoginActivity login = openLogin();
        TextView tip = login.findViewById(R.id.loginTip);
        View signIn = login.findViewById(R.id.user_sign_in_button);
        for (int i = 1; i <= 5; i++) {
            // Five wrong passwords, each waited for in the log, so exactly five failures are
            // counted.
            pressEnter(login, ONE_VEHICLE_PHONE, "wrong" + i);
            int attempts = i;
            waitUntil(() -> ServiceRule.loginLog().size() == attempts);
        }

        // The sixth attempt, even with the right password, is met by the countdown.
        tapSignIn(login, ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD);
        assertFalse(signIn.isEnabled());
        waitUntil(() -> tip.getText().toString().equals("请在9秒后重试！"));
        // The log stays at 5, so the sixth attempt never reached the service.
        assertEquals(5, ServiceRule.loginLog().size());
        assertFalse(login.isFinishing());
    }

    @Test
    public void autoLoginOpensMainWithStoredProfile() throws Exception {
        LoginActivity login = openLogin();
        // Waits until the startup version check has filled the notice before ticking the box.
        waitUntil(() -> ((TextView) login.findViewById(R.id.notice)).getText().length() > 0);
        ((CheckBox) login.findViewById(R.id.auto_login)).setChecked(true);
        tapSignIn(login, THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD);
        waitUntil(login::isFinishing);
        // With auto-login ticked, the password is kept in preferences under "pass".
        assertEquals(THREE_VEHICLES_PASSWORD, app.getSharedPreferences("data", Context.MODE_PRIVATE).getString("pass", ""));

        // The next start: a new process, nobody signed in, a newer version out.
        ServiceRule.setVersion("1.1", "1.1版已发布");
        // Clearing loginFlag and the current user imitates a new process.
        MainActivity.loginFlag = 0;
        ((LocalDataSetApp) app).setCurrentUser(null);
        LoginActivity next = openLogin();
        // With auto-login stored, the login screen finishes at once and opens main without showing
        // the form.
        assertTrue(next.isFinishing());
        Intent main = shadowOf(next).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertFalse(mainScreen.isFinishing());
        // The finished login screen checks no version, so it shows no dialog.
        tasks.shutdown();
        assertTrue(tasks.awaitTermination(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Main rebuilt the current user from the stored profile: owner 37018102 with all three
        // vehicles.
        UserProfile user = LocalDataSetApp.getCurrentUser();
        assertEquals("37018102", user.getOwnerId());
        assertEquals(3, user.getVehicles().size());
        assertEquals("鲁01-32003", user.getVehicles().get(2).getVehicleCard());
    }

    @Test
    public void failedAutoLoginSignInEndsTheNextStartOnTheForm() throws Exception {
        LoginActivity login = openLogin();
        ((CheckBox) login.findViewById(R.id.auto_login)).setChecked(true);
        // A failed sign-in with the box ticked stores the box's value but no profile.
        tapSignIn(login, ONE_VEHICLE_PHONE, "654321");
        waitUntil(() -> ((EditText) login.findViewById(R.id.password)).getError() != null);

        // The next start: the box's value was stored, no profile was.
        LoginActivity next = openLogin();
        assertTrue(next.isFinishing());
        // Main finishes at once because it has no profile to load, and sends the user back to
        // login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(next).getNextStartedActivity()).setup().get();
        assertTrue(main.isFinishing());
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        assertFalse(form.isFinishing());
        // The login form opened from main starts nothing further, so there is no loop between the
        // two screens.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(View.VISIBLE, form.findViewById(R.id.user_sign_in_button).getVisibility());
    }

    @Test
    public void autoLoginWithAnUnloadableProfileEndsOnTheForm() {
        SharedPreferences prefs = app.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Not JSON at all, and a UserID that is no number.
        for (String stored : new String[]{"{\"UserID\":", "{\"UserID\":\"x\"}"}) {
            new PrivateFileStore(app).writeFile(stored, app.getString(R.string.LOCALFILE_NAME));
            // Set again on each pass, because main clears it when the profile cannot be loaded.
            prefs.edit().putInt("mAutoLogin", 1).commit();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
            assertTrue(main.isFinishing());
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // The flag drops to 0, so the next start does not retry the bad profile.
            assertEquals(0, prefs.getInt("mAutoLogin", 1));
        }
    }

    @Test
    public void passwordEyeShowsAndHidesThePassword() {
        LoginActivity login = openLogin();
        EditText password = login.findViewById(R.id.password);
        View eye = login.findViewById(R.id.password_eye);
        // The first tap makes the password visible and the second hides it again.
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    /** A vehicle date the service sent in another form is stored as missing and read back so. */
    @Test
    public void profileWithAMissingVehicleDateIsStoredAndReadBack() {
        UserProfile user = signIn(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD);
        // Sets the report date to null, as the profile holds it when the service sent a date in
        // another form.
        user.getVehicles().get(0).setReportTime(null);
        UserProfile back = UserProfile.fromJson(user.toJson());
        // The null comes back as null instead of failing the parse, while the other date survives
        // unchanged.
        assertNull(back.getVehicles().get(0).getReportTime());
        assertEquals(user.getVehicles().get(0).getExpireDate(), back.getVehicles().get(0).getExpireDate());
    }

    @Test
    public void versionCheckShowsNoticeAndUpdateDialog() {
        // At the service's current version the notice shows the platform text and no dialog opens.
        LoginActivity same = openLogin();
        TextView notice = same.findViewById(R.id.notice);
        waitUntil(() -> notice.getText().length() > 0);
        assertTrue(notice.getText().toString().startsWith("农机作业监测平台"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A newer version on the service brings up the update dialog, and its release note
        // replaces the notice.
        ServiceRule.setVersion("1.1", "1.1版已发布");
        LoginActivity older = openLogin();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
        assertEquals("最新版本1.1", shadowOf(dialog).getMessage().toString());
        assertEquals("1.1版已发布", ((TextView) older.findViewById(R.id.notice)).getText().toString());
    }
}
