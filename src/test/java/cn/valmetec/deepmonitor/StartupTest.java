/*
 * Walks app startup through Robolectric against the replacement service: it commits a consent
 * value to the "data" preferences, checks that the package's launch intent targets SplashActivity,
 * then advances the main looper's clock until the splash starts the guide. From the guide's intent
 * it builds NavigatActivity, pages to its last page and taps skip; the intent that produces is
 * used to build LoginActivity, whose two input fields must exist.
 */
package cn.valmetec.deepmonitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Rule
    public final ServiceRule service = new ServiceRule();

    /** The launcher activity hands over to the guide, whose skip opens the login form. */
    @Test
    public void launcherReachesGuideAndSkipOpensLogin() {
        Context context = RuntimeEnvironment.getApplication();
        // The consent value is committed before any activity is built, so the splash starts with a
        // recorded consent already in the preferences.
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putInt("content", DisclaimerActivity.consentAccepted).commit();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // The two 2-second steps bracket the splash's delay: nothing is started after 2 s of
        // looper time, but the guide is started by 4 s.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent guideIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(NavigatActivity.class.getName(), guideIntent.getComponent().getClassName());

        Activity guide = Robolectric.buildActivity(NavigatActivity.class, guideIntent).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp);
        // The last page index is the adapter count minus one; skip is tapped only after the pager
        // reaches that page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        guide.findViewById(R.id.jump_tv).performClick();
        Intent loginIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        assertNotNull((EditText) login.findViewById(R.id.username));
        assertNotNull((EditText) login.findViewById(R.id.password));
    }
}
