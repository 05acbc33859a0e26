/*
 * Static text helpers: trimmed EditText content, a number with a text prefix, and an error log
 * built from two parts.
 */
package com.belrivik.rifas;

import android.util.Log;
import android.widget.EditText;

/**
 * Small text helpers used by the raffle screens and login.
 */
public final class StringUtils {

    /**
     * Leading and trailing whitespace is removed, so input of only spaces gives "".
     */
    public static String textOf(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Same result as textOf.
     */
    public static String getText(EditText editText) {
        return textOf(editText);
    }

    /**
     * The prefix comes first: withPrefix(7, "#") gives "#7".
     */
    public static String withPrefix(int number, String prefix) {
        return prefix + number;
    }

    /**
     * Same result as withPrefix.
     */
    public static String concat(int number, String prefix) {
        return prefix + number;
    }

    public static void logError(String first, String second, String tag) {
        // The two parts are joined with no separator.
        Log.e(tag, first + second);
    }
}
