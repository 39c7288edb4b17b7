package cn.valmetec.deepmonitor;

import android.view.View;
import android.widget.Toast;

/**
 * 保存: sends the chosen date through CalendarSaveTask. Nothing is sent while no date has been
 * chosen.
 */
public class SaveClickListener implements View.OnClickListener {

    private final CalendarSelectActivity activity;

    public SaveClickListener(CalendarSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.fieldValue.isEmpty()) {
            Toast.makeText(activity.getApplicationContext(), "请选择日期", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.new CalendarSaveTask(activity.vmeId, activity.fieldNameEn, activity.fieldValue).execute();
    }
}
