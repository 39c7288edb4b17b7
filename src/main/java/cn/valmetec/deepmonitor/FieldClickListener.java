package cn.valmetec.deepmonitor;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 选择日期: a tap on the field value opens a date picker starting at today. The chosen date, as
 * yyyy-MM-dd, is shown in fieldValueView and kept in fieldValue for SaveClickListener.
 */
public class FieldClickListener implements View.OnClickListener {

    private final CalendarSelectActivity activity;

    public FieldClickListener(CalendarSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // month is 0-based here
                String date = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
                activity.fieldValue = date;
                activity.fieldValueView.setText(date);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
