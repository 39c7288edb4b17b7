package cn.valmetec.deepmonitor;

import android.view.View;
import android.widget.Toast;

/**
 * 保存: the typed width is formatted with MachArchivesFkActivity.decimalFormat ("0.00", e.g. 2.5 ->
 * "2.50") and sent through MachArchivesSaveTask. Text that is not a number cannot be formatted and
 * is not sent.
 */
public class MachArchivesSaveListener implements View.OnClickListener {

    private final MachArchivesFkActivity activity;

    public MachArchivesSaveListener(MachArchivesFkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String value;
        try {
            value = MachArchivesFkActivity.decimalFormat.format(Double.parseDouble(activity.fieldValueView.getText().toString()));
        } catch (NumberFormatException e) {
            Toast.makeText(activity.getApplicationContext(), "填写格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.new MachArchivesSaveTask(activity.vmeId, activity.fieldNameEn, value).execute();
    }
}
