/*
 * Formats the current moment as text in the device's default time zone and locale; each call
 * builds its own formatter, so no state is shared between callers.
 */
package cn.com.pelribex.canyin7.crm.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * 当前时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
