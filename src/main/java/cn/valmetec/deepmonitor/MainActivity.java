/*
 * Decides whether the user may see the main screen, then builds the main menu. checkLoginState
 * accepts the session in one of two ways: the static loginFlag is 1, or auto-login is on and a
 * stored profile loads. Otherwise it opens LoginActivity and finishes this one. onCreate stops at
 * once when the check returns 0. When it passes, onCreate wires two bottom tabs that switch
 * between two content panes and builds a circular five-item menu. Each menu index opens one
 * screen. The order of menuNames, menuIcons and the switch cases must stay aligned.
 */
package cn.valmetec.deepmonitor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmetec.deepmonitor.CircleMenu.CircleMenuGroup;
import cn.valmetec.deepmonitor.CircleMenu.MenuAdapter;
import cn.valmetec.deepmonitor.CircleMenu.MenuItem;
import cn.valmetec.deepmonitor.Helpers.PrivateFileStore;
import cn.valmetec.deepmonitor.Models.LocalDataSetApp;
import cn.valmetec.deepmonitor.Models.UserProfile;
import cn.valmetec.deepmonitor.Models.VehicleInfo;

import java.util.ArrayList;
import java.util.List;

/*
农机主界面
 */
public class MainActivity extends BaseActivity {
    /**
     * Static, so every instance of this activity sees the same value. When it is 1,
     * checkLoginState returns 1 without reading preferences or the profile file.
     */
    public static int loginFlag = 0;
    private CircleMenuGroup circleMenu;
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();
    private String[] menuNames = null;
    /**
     * Index i here pairs with menuNames[i] and with case i in onMenuItemClick. Reordering one
     * without the others opens the wrong screen under an icon.
     */
    private int[] menuIcons = new int[]{R.drawable.tractorloc, R.drawable.rmapfind, R.drawable.workstat, R.drawable.mytractor, R.drawable.usercenter};
    private LinearLayout firstTabLayout;
    private LinearLayout secondTabLayout;
    private ImageView firstTabIcon;
    private ImageView secondTabIcon;
    private TextView firstTabText;
    private TextView secondTabText;
    private RelativeLayout firstContent;
    private LinearLayout secondContent;

    /*
    检查登录状态，包括设置本地用户信息
    如果登录成功，返回1，否则为0。
     */
    private int checkLoginState() {
        // Stays 0 on every path that sends the user to LoginActivity. onCreate relies on that to
        // stop before touching the layout.
        int isLoginSuccess = 0;
        if (loginFlag == 1) {
            isLoginSuccess = 1;
        } else if (getSharedPreferences("data", Activity.MODE_PRIVATE).getInt("mAutoLogin", 0) == 0) {//检查自动登陆标志
            // With auto-login off, the login form opens and this activity finishes, so Back does
            // not land on an empty main screen.
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Auto-login path: the profile is read as JSON from the private file named by
            // LOCALFILE_NAME.
            PrivateFileStore fileHelper = new PrivateFileStore(this);
            try {
                String json = fileHelper.readFile(getString(R.string.LOCALFILE_NAME));
                UserProfile user;
                // Short-circuit order keeps fromJson from running on a null or empty string. The
                // assignment inside the condition leaves user set only when parsing returned
                // non-null.
                if (json != null && json.isEmpty() == false && (user = UserProfile.fromJson(json)) != null) {
                    ((LocalDataSetApp) getApplication()).setCurrentUser(user);
                } else {
                    // Turning auto-login off means the next launch goes straight to the login form
                    // instead of rereading the same unusable file. commit() writes synchronously
                    // before the activity finishes.
                    getSharedPreferences("data", Activity.MODE_PRIVATE).edit().putInt("mAutoLogin", 0).commit();
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    // Returns 0 here so the success assignment below is skipped.
                    return isLoginSuccess;
                }
                // Reached only after the profile is stored in the application, which the menu
                // handlers later read through getCurrentUser.
                isLoginSuccess = 1;
            } catch (Exception e) {
                // A profile that fails to load ends on the login form, as a missing one does.
                getSharedPreferences("data", Activity.MODE_PRIVATE).edit().putInt("mAutoLogin", 0).commit();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
            }
        }
        return isLoginSuccess;
    }

    /**
     * Appends one MenuItem per name/icon pair to menuItems. Items are appended, not replaced, so a
     * second call would double the list.
     */
    private void buildMenuItems(String[] names, int[] icons) {
        if (icons == null && names == null) {
            return;
        }
        int count = icons == null ? names.length : icons.length;
        if (icons != null && names != null) {
            // With both arrays present, the shorter length wins. For example, 6 names and 5 icons
            // give 5 items, and the extra name is dropped.
            count = Math.min(icons.length, names.length);
        }
        for (int i = 0; i < count; i++) {
            menuItems.add(new MenuItem(icons[i], names[i]));
        }
    }

    /*
    绑定底部两个标签的事件监听
     */
    private void bindTabListeners() {
        // Each tab handler sets its own tab to the pressed look and the other to normal, then
        // shows its pane and hides the other with GONE. Exactly one pane is visible after each
        // click.
        firstTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstTabLayout.setBackgroundResource(R.drawable.ic_tabbar_bg_click);
                secondTabLayout.setBackgroundResource(R.drawable.ic_tabbar_bg_normal);
                firstTabIcon.setBackgroundResource(R.drawable.ic_tabbar_first_pressed);
                secondTabIcon.setBackgroundResource(R.drawable.ic_tabbar_second_normal);
                firstTabText.setTextColor(getResources().getColor(R.color.tab_text_selected));
                secondTabText.setTextColor(getResources().getColor(R.color.tab_text_normal));
                firstContent.setVisibility(View.VISIBLE);
                secondContent.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.title_text)).setText(R.string.main_modname);
            }
        });
        secondTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondTabLayout.setBackgroundResource(R.drawable.ic_tabbar_bg_click);
                firstTabLayout.setBackgroundResource(R.drawable.ic_tabbar_bg_normal);
                firstTabIcon.setBackgroundResource(R.drawable.ic_tabbar_first_normal);
                secondTabIcon.setBackgroundResource(R.drawable.ic_tabbar_second_pressed);
                firstTabText.setTextColor(getResources().getColor(R.color.tab_text_normal));
                secondTabText.setTextColor(getResources().getColor(R.color.tab_text_selected));
                firstContent.setVisibility(View.GONE);
                secondContent.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.title_text)).setText("作业账本");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a failed check the activity is already finishing and no layout is set. Every
        // findViewById below would return null, so returning here is required.
        if (checkLoginState() == 0)
            return;

        setContentView(R.layout.activity_main);

        firstTabLayout = (LinearLayout) findViewById(R.id.layout_first);
        secondTabLayout = (LinearLayout) findViewById(R.id.layout_second);
        firstTabIcon = (ImageView) findViewById(R.id.img_first);
        secondTabIcon = (ImageView) findViewById(R.id.img_second);
        firstTabText = (TextView) findViewById(R.id.txt_first);
        secondTabText = (TextView) findViewById(R.id.txt_second);
        firstContent = (RelativeLayout) findViewById(R.id.first_content);
        secondContent = (LinearLayout) findViewById(R.id.second_content);

        // Must run after the eight fields above are assigned, because the listeners dereference
        // them when clicked.
        bindTabListeners();

        ((TextView) findViewById(R.id.title_text)).setText(R.string.main_modname);
        ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Built here instead of in the field initializer because getString needs the activity's
        // resources, which are available only once it is created. There are five entries, matching
        // menuIcons.
        menuNames = new String[]{getString(R.string.vmap_modname),
                getString(R.string.rmap_modname),
                getString(R.string.wsta_modname),
                getString(R.string.myvehicl_modname),
                getString(R.string.uerceter_modname)};
        // Must precede setAdapter, since the adapter is created from the filled menuItems list.
        buildMenuItems(menuNames, menuIcons);

        // Inflated with no parent, because CircleMenuGroup receives it through setCenterView. Its
        // click listener does nothing.
        View menuHub = LayoutInflater.from(this).inflate(R.layout.circle_menu_item_center, null, false);
        menuHub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        circleMenu = (CircleMenuGroup) findViewById(R.id.circlemenu);
        circleMenu.setAdapter(new MenuAdapter(menuItems));
        circleMenu.setCenterView(menuHub);
        circleMenu.setOnMenuItemClickListener(new CircleMenuGroup.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, int menuItemIndex) {
                try {
                    // Reads the profile that checkLoginState stored in the application when
                    // auto-login loaded it.
                    UserProfile user = LocalDataSetApp.getCurrentUser();
                    List<VehicleInfo> vehicles = user.getVehicles();
                    Intent intent = null;
                    // menuItemIndex follows the adapter order, which is the order of menuNames and
                    // menuIcons.
                    switch (menuItemIndex) {
                        case 0://车辆轨迹
                            intent = new Intent(MainActivity.this, VehicleMapActivity.class);
                            startActivity(intent);
                            break;
                        case 1:
                            intent = new Intent(MainActivity.this, RotationMapActivity.class);
                            startActivity(intent);
                            break;
                        case 2://作业统计
                            intent = new Intent(MainActivity.this, WorkStatActivity.class);
                            startActivity(intent);
                            break;
                        case 3://我的农机
                            // With one vehicle, its details open directly. None or two and more
                            // open the vehicle list.
                            if (vehicles.size() == 1) {
                                intent = new Intent(MainActivity.this, TractorInfoActivity.class);
                                intent.putExtra("vehicleInfo", vehicles.get(0));
                                startActivity(intent);
                            } else {
                                intent = new Intent(MainActivity.this, MyTractorActivity.class);
                                startActivity(intent);
                            }
                            break;
                        case 4://用户中心
                            intent = new Intent(MainActivity.this, UserCenterActivity.class);
                            startActivity(intent);
                            break;
                    }

                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
