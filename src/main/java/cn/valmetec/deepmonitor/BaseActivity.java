/*
 * Registers each activity instance with UserSession on creation and removes it on destruction.
 * Subclasses get this only if they call the super methods.
 */
package cn.valmetec.deepmonitor;

import android.app.Activity;
import android.os.Bundle;

import cn.valmetec.deepmonitor.Models.UserSession;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserSession.addActivity(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        UserSession.removeActivity(this);
    }
}
