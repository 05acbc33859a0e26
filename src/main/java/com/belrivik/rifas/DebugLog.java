/*
 * Static helpers: one logs two strings joined at debug level, the other joins any number of
 * strings in order.
 */
package com.belrivik.rifas;

import android.util.Log;

/**
 * Debug logging and string building helpers.
 */
public final class DebugLog {

    public static void logConcat(String first, String second, String tag) {
        Log.d(tag, first + second);
    }

    /**
     * With no parts this returns an empty string.
     */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
