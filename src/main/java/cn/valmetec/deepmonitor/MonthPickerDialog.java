package cn.valmetec.deepmonitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 年月选择对话框: a year picker and a month picker side by side. OK answers the listener with the
 * choice as "yyyy年M月", e.g. "2024年3月", which WorkStatActivity.showMonthPicker splits again.
 */
public class MonthPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnMonthPickedListener {
        void onMonthPicked(String date);
    }

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private OnMonthPickedListener onMonthPickedListener;

    /**
     * @param month 1-based, the same as WorkStatActivity's selectedMonth
     */
    public MonthPickerDialog(Context context, int year, int month) {
        super(context);
        setTitle("选择月份");

        // 年份: from 2000 to the current year
        yearPicker = new NumberPicker(context);
        yearPicker.setMinValue(2000);
        yearPicker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
        yearPicker.setValue(year);
        yearPicker.setWrapSelectorWheel(false);

        // 月份: 1 to 12
        monthPicker = new NumberPicker(context);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(month);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(yearPicker);
        layout.addView(monthPicker);
        setView(layout);

        setButton(BUTTON_POSITIVE, "确定", this);
        setButton(BUTTON_NEGATIVE, "取消", this);
    }

    public void setOnMonthPickedListener(OnMonthPickedListener listener) {
        this.onMonthPickedListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && onMonthPickedListener != null) {
            onMonthPickedListener.onMonthPicked(yearPicker.getValue() + "年" + monthPicker.getValue() + "月");
        }
    }
}
