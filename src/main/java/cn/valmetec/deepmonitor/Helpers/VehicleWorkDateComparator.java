/*
 * Orders FieldTaskSummary objects by job date, earliest first; any other element type fails with
 * ClassCastException.
 */
package cn.valmetec.deepmonitor.Helpers;

import cn.valmetec.deepmonitor.Models.FieldTaskSummary;

import java.util.Comparator;

public class VehicleWorkDateComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        FieldTaskSummary q1 = (FieldTaskSummary) o1;
        FieldTaskSummary q2 = (FieldTaskSummary) o2;
        return q1.getJobDate().compareTo(q2.getJobDate());
    }
}
