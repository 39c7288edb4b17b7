package cn.valmetec.deepmonitor;

import android.app.Activity;
import android.view.View;

/**
 * 返回: closes the archive field screen without saving (CalendarSelectActivity's title back).
 */
public class ArchivesBackListener implements View.OnClickListener {

    private final Activity activity;

    public ArchivesBackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
