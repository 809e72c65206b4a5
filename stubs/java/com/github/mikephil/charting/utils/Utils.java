// Stands in for MPAndroidChart's com.github.mikephil.charting.utils.Utils (only the members the app calls).
package com.github.mikephil.charting.utils;

import android.os.Build;

public abstract class Utils {

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
