package cn.valmetec.deepmonitor;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import cn.valmetec.deepmonitor.Helpers.ClickThrottle;
import cn.valmetec.deepmonitor.Models.LocalDataSetApp;
import cn.valmetec.deepmonitor.Models.UserProfile;
import cn.valmetec.deepmonitor.api.ServerApi;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the replacement service's users, signing in, and waiting for tasks. */
public final class AppTestSupport {

    /** 王建国, owner 37018101, one vehicle (VM180001). */
    public static final String ONE_VEHICLE_PHONE = "13812345678";
    public static final String ONE_VEHICLE_PASSWORD = "123456";
    /** 李春生, owner 37018102, three vehicles (VM180002 online, VM180003 offline and expired, VM180004 without position). */
    public static final String THREE_VEHICLES_PHONE = "13987654321";
    public static final String THREE_VEHICLES_PASSWORD = "abcd1234";
    /** 赵丰收, owner 37018103, no vehicles (login status 7). */
    public static final String NO_VEHICLE_PHONE = "15866668888";
    public static final String NO_VEHICLE_PASSWORD = "888888";

    private AppTestSupport() {
    }

    /** Signs in against the replacement service and makes that user the app's current user, as LoginActivity does. */
    public static UserProfile signIn(String phone, String password) {
        ServiceRule.start();
        UserProfile user = new ServerApi().ownerLogIn(phone, password, true);
        ((LocalDataSetApp) RuntimeEnvironment.getApplication()).setCurrentUser(user);
        return user;
    }

    /** Forgets ClickThrottle's static last click, as the time between a person's taps would. */
    public static void forgetEarlierClicks() {
        try {
            Field last = ClickThrottle.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (background tasks finish on real threads); fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
