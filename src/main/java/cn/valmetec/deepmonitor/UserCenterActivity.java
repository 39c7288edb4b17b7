/*
 * Menu screen of the user centre. It sets the title bar text and sends taps on five rows to their
 * own screens through one click handler that switches on the view id. Each row starts a new
 * activity; an id not in the switch leaves intent null, and nothing starts.
 */
package cn.valmetec.deepmonitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/*
用户中心：个人信息、密码更改、清除缓存、关于、意见反馈
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);

        // titleBar in activity_user_center must be a TitleLayout, or this cast fails when the
        // screen opens.
        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.titleBar);
        titleLayout.setTitle(getString(R.string.uerceter_modname));

        findViewById(R.id.rl_personal).setOnClickListener(this);
        findViewById(R.id.rl_pwd).setOnClickListener(this);
        findViewById(R.id.rl_cache).setOnClickListener(this);
        findViewById(R.id.rl_about).setOnClickListener(this);
        findViewById(R.id.rl_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // A switch on R.id values needs them to be compile-time constants, which they are in an
        // application module but not in a library module.
        switch (v.getId()) {
            case R.id.rl_personal://个人信息
                intent = new Intent(UserCenterActivity.this, PersonalActivity.class);
                break;
            case R.id.rl_pwd://密码更改
                intent = new Intent(UserCenterActivity.this, PwdActivity.class);
                break;
            case R.id.rl_cache://清除缓存
                intent = new Intent(UserCenterActivity.this, CacheActivity.class);
                break;
            case R.id.rl_about://关于
                intent = new Intent(UserCenterActivity.this, AboutActivity.class);
                break;
            case R.id.rl_feedback://意见反馈
                intent = new Intent(UserCenterActivity.this, FeedbackActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
