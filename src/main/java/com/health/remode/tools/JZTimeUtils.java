/*
 * Formats a millisecond duration as zero-padded hours, minutes and seconds text.
 */
package com.health.remode.tools;

import java.util.Formatter;
import java.util.Locale;

public class JZTimeUtils {

    public static String stringForTime(long timeMs) {
        // Zero, negative values and anything of 86,400,000 ms or more give "00:00:00", so hours
        // stays within 0–23. For example, 3,723,500 ms becomes 3723 s, formatted as "01:02:03"
        // with the fraction of a second dropped.
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00:00";
        }
        long totalSeconds = timeMs / 1000;

        int seconds = (int) (totalSeconds % 60);
        int minutes = (int) ((totalSeconds / 60) % 60);
        int hours = (int) (totalSeconds / 3600);
        StringBuilder stringBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();

    }
}
