/*
 * Static helpers that join two strings, either into a caller's builder or into a debug log line.
 */
package com.belrivik.rifas;

import android.util.Log;

/**
 * String building and debug logging helpers.
 */
public final class DebugUtils {

    /**
     * The builder is changed in place, so repeated calls return all text added so far.
     */
    public static String appendAndBuild(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }

    public static void debug(String message, String value, String tag) {
        Log.d(tag, message + value);
    }
}
