/*
 * Robolectric tests of the password reset flow, reached from the login screen. They cover an
 * invalid number, a wrong verification code, a correct code that resets the password, and a
 * well-formed number the service does not know. The app's AsyncTasks run on a local thread pool so
 * that the long code countdown can be interrupted when each test ends. tap clears earlier toasts,
 * presses a button and waits for the expected toast, which orders each check after the background
 * work it triggers.
 */
package cn.valmetec.deepmonitor;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static cn.valmetec.deepmonitor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    @Rule
    public final ServiceRule service = new ServiceRule();

    /** The app's tasks run here, so the 300 s code countdown ends (interrupted) with the test. */
    private final ExecutorService tasks = Executors.newCachedThreadPool();

    @Before
    public void setUp() {
        // Sends AsyncTask work to the local pool so tearDown can stop it.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    @After
    public void tearDown() throws InterruptedException {
        // shutdownNow interrupts the running countdown, and awaitTermination waits up to 10 s for
        // the threads to stop.
        tasks.shutdownNow();
        tasks.awaitTermination(10, TimeUnit.SECONDS);
    }

    private static void tap(Activity screen, int button, String toast) {
        // Clears toasts first so an identical toast from an earlier tap cannot satisfy the wait.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgetPasswordResetsToLastSixDigits() {
        LoginActivity.startupState = 1; // the disclaimer was passed in this process
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), intent.getComponent().getClassName());
        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        EditText phone = reset.findViewById(R.id.telephone);
        EditText code = reset.findViewById(R.id.validation_code);

        phone.setText("12812345678");
        // An invalid number is refused on the screen with a toast, and no SMS code is recorded for
        // it.
        tap(reset, R.id.get_validation_code, "无效的手机号码！");
        assertNull(ServiceRule.lastSmsCode("12812345678"));

        phone.setText(ONE_VEHICLE_PHONE);
        // The toast masks the middle four digits of the number.
        tap(reset, R.id.get_validation_code, "验证码已发送至138****5678");
        Button getCode = reset.findViewById(R.id.get_validation_code);
        // The button stops being clickable while the countdown runs.
        assertFalse(getCode.isClickable());
        String sent = ServiceRule.lastSmsCode(ONE_VEHICLE_PHONE);
        assertNotNull(sent);

        // Picks a code that is sure to differ from the sent one.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        tap(reset, R.id.reset_password, "验证码错误!");
        assertNull(shadowOf(reset).getNextStartedActivity());

        code.setText(sent);
        tap(reset, R.id.reset_password, "重置密码成功");
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        // After the reset, signing in with the last six digits of the phone number gives status 1.
        assertEquals(Integer.valueOf(1), AppTestSupport.signIn(ONE_VEHICLE_PHONE, "345678").getStatus());
    }

    /** A well-formed number the service does not know: its refusal text, then "no such user". */
    @Test
    public void unknownPhoneIsRefusedByTheService() {
        // Opened without an intent, as the flow does not need extras to reach the service.
        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.telephone)).setText("13900000000");
        tap(reset, R.id.get_validation_code, "该手机号未注册！");
        ((EditText) reset.findViewById(R.id.validation_code)).setText("123456");
        tap(reset, R.id.reset_password, "无此用户!");
    }
}
