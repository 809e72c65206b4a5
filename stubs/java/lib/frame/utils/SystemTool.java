// Stands in for the lib.frame framework: device id.
package lib.frame.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class SystemTool {
    /** ANDROID_ID, or else a random id made once and kept in the preferences. */
    public static String getUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) return id;
        SpHelper sp = SpHelper.getInstance(context);
        id = sp.getString("frame_unique_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.setString("frame_unique_id", id);
        }
        return id;
    }
}
