/*
 * Tests the first-start path from the launcher: the splash, the three-page guide, the login screen
 * that hands off to the disclaimer, and what each consent choice writes under "content" in the
 * "data" preferences. The static DisclaimerActivity.consentState and LoginActivity.startupState
 * are reset before each test so every test begins like a new process. Each screen is built from
 * the intent the previous one started, which next() takes off the queue and checks, so the order
 * of screens is itself asserted.
 */
package cn.valmetec.deepmonitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Rule
    public final ServiceRule service = new ServiceRule();

    /**
     * Robolectric's application, which owns the "data" SharedPreferences that the screens write.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // Puts the statics back to a state with no consent and no startup step taken yet.
        DisclaimerActivity.consentState = DisclaimerActivity.consentRefused;
        LoginActivity.startupState = 0;
    }

    /** Taps the disclaimer's button with that text (its buttons have no ids, only android:onClick). */
    private static void tap(Activity disclaimer, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the string, ignoring case.
        disclaimer.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // The exact comparison keeps only the button whose whole label is the given text, so a
            // longer label that contains it is not clicked.
            if (text.equals(((TextView) view).getText().toString())) {
                view.performClick();
            }
        }
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Takes the next started intent off the queue and fails if it targets any other screen;
        // the intent is returned so the test can build that screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Splash, guide, then the login asks for the disclaimer: refusing closes it, accepting stores the consent. */
    @Test
    public void splashGuideDisclaimerLogin() {
        // Starts the splash with the real launcher intent, as the system would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Runs the main looper through 4 s of delayed work, so the splash's delayed start of the
        // guide happens.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Activity guide = Robolectric.buildActivity(NavigatActivity.class, next(splash, NavigatActivity.class)).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp);
        // Moves to page index 2, the third page, before tapping the jump control.
        pager.setCurrentItem(2);
        guide.findViewById(R.id.jump_tv).performClick();
        Intent loginIntent = next(guide, LoginActivity.class);

        Activity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // With no consent stored, the login screen finishes at once and starts the disclaimer.
        assertTrue(login.isFinishing());
        Intent disclaimerIntent = next(login, DisclaimerActivity.class);

        // The same disclaimer intent is used twice below, once to refuse and once to accept.
        Activity refused = Robolectric.buildActivity(DisclaimerActivity.class, disclaimerIntent).setup().get();
        tap(refused, "拒绝");
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());
        // Refusing writes no "content" key, so the next start asks again.
        assertFalse(app.getSharedPreferences("data", Context.MODE_PRIVATE).contains("content"));

        Activity accepted = Robolectric.buildActivity(DisclaimerActivity.class, disclaimerIntent).setup().get();
        ((CheckBox) accepted.findViewById(R.id.checkbox)).setChecked(true);
        tap(accepted, "同意");
        assertTrue(accepted.isFinishing());
        // Ticking the box and agreeing stores consentAccepted.
        assertEquals(DisclaimerActivity.consentAccepted,
                app.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("content", -1));
        Activity form = Robolectric.buildActivity(LoginActivity.class, next(accepted, LoginActivity.class)).setup().get();
        // The sign-in button being present shows that the login form itself is displayed this
        // time.
        assertNotNull(form.findViewById(R.id.user_sign_in_button));
    }

    /** Going on without ticking the box lets this start through but asks again on the next one. */
    @Test
    public void unTickedConsentAsksAgainNextStart() {
        Activity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        // Agreeing without ticking the box still moves on to login.
        tap(disclaimer, "同意");
        // The stored value is consentRefused, the same as after a refusal.
        assertEquals(DisclaimerActivity.consentRefused,
                app.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("content", -1));
        Activity login = Robolectric.buildActivity(LoginActivity.class, next(disclaimer, LoginActivity.class)).setup().get();
        // This start is let through: the login form stays open.
        assertFalse(login.isFinishing());

        // Resets startupState to imitate a new process; the stored consentRefused then sends the
        // login screen back to the disclaimer.
        LoginActivity.startupState = 0;
        Activity nextStart = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(nextStart.isFinishing());
        next(nextStart, DisclaimerActivity.class);
    }
}
