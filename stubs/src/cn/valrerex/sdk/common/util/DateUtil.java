/*
 * Stand-in for the video platform SDK's date helper (cn.valrerex.sdk), which no registry serves: the
 * date format of the user token's expiry.
 */
package cn.valrerex.sdk.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String format(Date date) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(date);
    }

    public static Date parse(String date) throws ParseException {
        return new SimpleDateFormat(PATTERN, Locale.US).parse(date);
    }
}
