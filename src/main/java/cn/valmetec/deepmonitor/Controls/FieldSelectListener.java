package cn.valmetec.deepmonitor.Controls;

/**
 * Told the value chosen for an archive field (CalendarSelectActivity holds one).
 */
public interface FieldSelectListener {
    void onFieldSelected(String value);
}
