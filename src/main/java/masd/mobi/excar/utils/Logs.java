package masd.mobi.excar.utils;

import android.util.Log;

/**
 * Static log helpers over android.util.Log. The level is one of "v", "d", "i", "w" or "e"; any
 * other value logs at debug.
 */
public class Logs {

    private static final String TAG = "excar";

    public static void log(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String level, String tag, String msg) {
        msg = String.valueOf(msg);
        switch (String.valueOf(level)) {
            case "v":
                Log.v(tag, msg);
                break;
            case "i":
                Log.i(tag, msg);
                break;
            case "w":
                Log.w(tag, msg);
                break;
            case "e":
                Log.e(tag, msg);
                break;
            default:
                Log.d(tag, msg);
        }
    }
}
