// Stands in for the lib.frame framework: date formatting.
package lib.frame.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /** The current local date and time as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurDateStr() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
