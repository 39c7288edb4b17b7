/*
 * Converts dates to and from the text forms used here: dashed and Chinese day formats and a
 * wrapped epoch-millisecond string.
 */
package cn.valmetec.deepmonitor.Helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static String formatDate(Date date){

        Calendar c = Calendar.getInstance();// 获得一个日历的实例

        // Calendar months are zero-based, so month 1 is February; the time of day stays the
        // current one.
        c.set(1990, 1, 1);

        if(date.compareTo(c.getTime())<0){

            return "1753-01-01";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static Date parseDate(String dateString){
        // Example: "/Date(123+0800)/" leaves "123", which is 123 ms after the epoch; any other
        // offset leaves text that makes parseLong throw.
        dateString = dateString.replace("/Date(", "");
        dateString = dateString.replace("+0800)/", "");

        Date date=new Date(Long.parseLong(dateString));
        return date;
    }

    public static String formatChineseDate(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        return sdf.format(date);
    }
}
