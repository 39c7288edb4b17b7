/*
 * Tests MainActivity: the circle menu's five entries, their layout round the hub and the screens
 * they open; the two bottom tabs; and auto-login followed by exit from the user centre. openMain
 * sets the static MainActivity.loginFlag before building the screen, because the activity reads it
 * when created. signIn sets the app's current user, which decides what the My Vehicle entry opens.
 */
package cn.valmetec.deepmonitor;

import android.app.Activity;
import android.content.*;
import android.view.View;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import cn.valmetec.deepmonitor.CircleMenu.CircleMenuGroup;
import cn.valmetec.deepmonitor.Helpers.PrivateFileStore;
import cn.valmetec.deepmonitor.Models.*;

import static cn.valmetec.deepmonitor.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public final ServiceRule service = new ServiceRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** loginFlag 1 is how LoginActivity opens the main screen after signing in. */
    private MainActivity openMain(int loginFlag) {
        // 0 means main was not opened by a sign-in, so it must restore a stored session or go back
        // to login.
        MainActivity.loginFlag = loginFlag;
        return Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
    }

    private static String started(Activity activity) {
        // Takes the next started intent off the queue and returns its target class name.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Five entries with icon and name round the hub; each opens its screen. */
    @Test
    public void circleMenuShowsFiveEntriesAndOpensTheirScreens() {
        signIn(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD);
        MainActivity main = openMain(1);
        CircleMenuGroup menu = main.findViewById(R.id.circlemenu);
        int[] icons = {R.drawable.tractorloc, R.drawable.rmapfind, R.drawable.workstat, R.drawable.mytractor, R.drawable.usercenter};
        int[] names = {R.string.vmap_modname, R.string.rmap_modname, R.string.wsta_modname, R.string.myvehicl_modname, R.string.uerceter_modname};
        // Children 0 to 4 are the menu entries; child 5 is the hub.
        View hub = menu.getChildAt(5);
        // The hub's centre; the next assertion puts it at the horizontal middle of the menu,
        // within 1 px.
        int cx = (hub.getLeft() + hub.getRight()) / 2, cy = (hub.getTop() + hub.getBottom()) / 2;
        assertEquals(menu.getWidth() / 2, cx, 1);
        for (int i = 0; i < 5; i++) {
            View item = menu.getChildAt(i);
            assertEquals(icons[i], shadowOf(((ImageView) item.findViewById(R.id.id_circle_menu_item_image)).getDrawable()).getCreatedFromResId());
            assertEquals(main.getString(names[i]), ((TextView) item.findViewById(R.id.id_circle_menu_item_text)).getText().toString());
            // on one circle round the hub, outside it, the first straight above
            double r = Math.hypot((item.getLeft() + item.getRight()) / 2 - cx, (item.getTop() + item.getBottom()) / 2 - cy);
            // The expected radius is the vertical distance from the hub's centre to entry 0's
            // centre, so every entry must lie on that circle and entry 0 must sit straight above;
            // 2 px allows for integer division of the edges.
            assertEquals(cy - (menu.getChildAt(0).getTop() + menu.getChildAt(0).getBottom()) / 2, r, 2);
            // A radius larger than the hub's width keeps the entries clear of the hub.
            assertTrue(r > hub.getWidth());
        }

        Class<?>[] screens = {VehicleMapActivity.class, RotationMapActivity.class, WorkStatActivity.class,
                TractorInfoActivity.class, UserCenterActivity.class};
        for (int i = 0; i < 5; i++) {
            menu.getChildAt(i).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (i == 3) {
                // With one vehicle, entry 3 skips the vehicle list and opens that vehicle's info,
                // VM180001, passed as "vehicleInfo".
                assertEquals("VM180001", ((VehicleInfo) intent.getSerializableExtra("vehicleInfo")).getVmeId());
            }
        }
        // With three vehicles, entry 3 opens the vehicle list instead.
        signIn(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD);
        menu.getChildAt(3).performClick();
        assertEquals(MyTractorActivity.class.getName(), started(main));
        // An empty vehicle list also opens the list, not an info screen.
        LocalDataSetApp.getCurrentUser().getVehicles().clear();
        menu.getChildAt(3).performClick();
        assertEquals(MyTractorActivity.class.getName(), started(main));
    }

    /** The two tabs switch the panel, the tab colours and the title. */
    @Test
    public void bottomTabsSwitchPanelColoursAndTitle() {
        signIn(ONE_VEHICLE_PHONE, ONE_VEHICLE_PASSWORD);
        MainActivity main = openMain(1);
        int on = main.getResources().getColor(R.color.tab_text_selected);
        int off = main.getResources().getColor(R.color.tab_text_normal);
        String[] titles = {main.getString(R.string.main_modname), "作业账本"};
        // The second tab comes first so that each tap changes the state rather than confirming the
        // starting one.
        int[] tabs = {R.id.layout_second, R.id.layout_first};
        for (int tab : tabs) {
            main.findViewById(tab).performClick();
            // The first tab shows first_content, hides second_content and uses the main title; the
            // second tab shows "作业账本".
            boolean first = tab == R.id.layout_first;
            assertEquals(first, main.findViewById(R.id.first_content).getVisibility() == View.VISIBLE);
            assertEquals(first, main.findViewById(R.id.second_content).getVisibility() == View.GONE);
            assertEquals(titles[first ? 0 : 1], ((TextView) main.findViewById(R.id.title_text)).getText().toString());
            assertEquals(first ? on : off, ((TextView) main.findViewById(R.id.txt_first)).getCurrentTextColor());
            assertEquals(first ? off : on, ((TextView) main.findViewById(R.id.txt_second)).getCurrentTextColor());
            // Only the selected tab's icon background is checked, against its pressed drawable.
            assertEquals(first ? R.drawable.ic_tabbar_first_pressed : R.drawable.ic_tabbar_second_pressed,
                    shadowOf(main.findViewById(first ? R.id.img_first : R.id.img_second).getBackground()).getCreatedFromResId());
        }
    }

    /** Auto-login opens main on the stored profile; exit turns it off, opens login, ends the session. */
    @Test
    public void logoutTurnsAutoLoginOffAndFinishesTheSession() {
        UserProfile user = signIn(THREE_VEHICLES_PHONE, THREE_VEHICLES_PASSWORD);
        // The profile file and mAutoLogin together make this a later start with auto-login on; the
        // current user is cleared so main has to load the file.
        new PrivateFileStore(context).writeFile(user.toJson(), context.getString(R.string.LOCALFILE_NAME));
        SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        prefs.edit().putInt("mAutoLogin", 1).commit();
        ((LocalDataSetApp) context).setCurrentUser(null);

        MainActivity main = openMain(0);
        assertFalse(main.isFinishing());
        assertEquals("37018102", LocalDataSetApp.getCurrentUser().getOwnerId());
        ((CircleMenuGroup) main.findViewById(R.id.circlemenu)).getChildAt(4).performClick();
        Activity userCenter = Robolectric.buildActivity(UserCenterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        userCenter.findViewById(R.id.title_exit).performClick();
        // Exit clears mAutoLogin, opens login and finishes both screens.
        assertEquals(0, prefs.getInt("mAutoLogin", 1));
        assertEquals(LoginActivity.class.getName(), started(userCenter));
        assertTrue(main.isFinishing() && userCenter.isFinishing());

        // Reopening with whatever loginFlag exit left, main sends the user to login and finishes,
        // since the session has ended.
        MainActivity again = openMain(MainActivity.loginFlag);
        assertEquals(LoginActivity.class.getName(), started(again));
        assertTrue(again.isFinishing());
    }
}
