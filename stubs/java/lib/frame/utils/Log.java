// Stands in for the lib.frame framework: logging facade over android.util.Log.
package lib.frame.utils;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
