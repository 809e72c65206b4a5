package com.health.remode.tools;

import android.os.SystemClock;

import java.util.regex.Pattern;

/**
 * Input checks and click debouncing.
 */
public class CheckDataTools {
    /**
     * Mainland mobile number: 11 digits, starting with 13 to 19.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Clicks closer together than this are treated as repeats.
     */
    private static final long CLICK_INTERVAL = 500;

    // Starts one interval in the past so the very first click always goes ahead.
    private static long lastClickTime = -CLICK_INTERVAL;

    public static boolean checkPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * Despite the name, returns true when the click may go ahead: no accepted click in the last
     * CLICK_INTERVAL ms. The state is global, so it debounces across all buttons.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // A time before the last accepted click means the clock was reset; the click goes ahead.
        if (now >= lastClickTime && now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
