package cn.valmetec.deepmonitor;

import android.app.Activity;
import android.view.View;

/**
 * 返回: closes the 作业幅宽 screen without saving (MachArchivesFkActivity's title back).
 */
public class MachArchivesBackListener implements View.OnClickListener {

    private final Activity activity;

    public MachArchivesBackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
