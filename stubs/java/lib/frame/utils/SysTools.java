// Stands in for the lib.frame framework: the installed app's version.
package lib.frame.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SysTools {
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
