/*
 * Formats a millisecond timestamp or a Date with a SimpleDateFormat pattern in the default locale
 * and time zone. A new formatter is made on each call, so calls share no formatter.
 */
package cn.lannonix.owl.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateUtil {

    public static String longToString(long time, String pattern) throws ParseException {
        return dateToString(new Date(time), pattern);
    }

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
