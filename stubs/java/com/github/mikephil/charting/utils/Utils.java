// Stands in for MPAndroidChart's com.github.mikephil.charting.utils.Utils (only the members the app calls).
package com.github.mikephil.charting.utils;

import android.os.Build;

public abstract class Utils {

    /** The smallest positive double, as in the library. */
    public static final double DOUBLE_EPSILON = Double.longBitsToDouble(1);

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
