package util;

import android.util.Log;

/**
 * String building and debug logging helpers.
 */
public final class DebugLog {

    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static String appendAndBuild(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }

    public static void debug(String message, String value, String tag) {
        Log.d(tag, message + value);
    }
}
