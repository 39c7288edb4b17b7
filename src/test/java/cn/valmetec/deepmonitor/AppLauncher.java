package cn.valmetec.deepmonitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the host does, under Robolectric: the launcher activity from the manifest's
 * launch intent (after starting the replacement service and pointing the app at it), the splash
 * handing over to the guide, the guide swiped to its last page and its
 * skip text tapped, the disclaimer accepted where it shows, ending on the login form. Saves a
 * PNG of each screen under target/screens/. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private int shot;

    @Test
    public void start() throws Exception {
        // The replacement service (stubs/servicestub) on a loopback port, the app pointed at it.
        ServiceRule.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = open(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        activity = open(shadowOf(activity).getNextStartedActivity());
        ViewPager pager = activity.findViewById(R.id.vp);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        save(activity);
        activity.findViewById(R.id.jump_tv).performClick();
        activity = open(shadowOf(activity).getNextStartedActivity());
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = open(next);
            activity.findViewById(R.id.checkbox).performClick();
            ((DisclaimerActivity) activity).next_activity(null);
            activity = open(shadowOf(activity).getNextStartedActivity());
        }
        System.out.println("Started " + activity.getClass().getSimpleName() + "; screens in target/screens/");
    }

    /** Runs the activity an intent names, and saves its screen. */
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (!controller.get().isFinishing()) {
            save(controller.get());
        }
        return controller.get();
    }

    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
