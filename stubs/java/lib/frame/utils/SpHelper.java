// Stands in for the lib.frame framework: SharedPreferences wrapper.
package lib.frame.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpHelper {
    private static SpHelper instance;
    private final Context app;
    private final SharedPreferences sp;

    private SpHelper(Context app) {
        this.app = app;
        sp = app.getSharedPreferences("frame_sp", Context.MODE_PRIVATE);
    }

    public static synchronized SpHelper getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.app != app) instance = new SpHelper(app);
        return instance;
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void setString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
