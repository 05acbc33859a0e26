package util;

import android.widget.EditText;

/**
 * Reads an input's trimmed text.
 */
public final class RangeUtils {

    public static String getText(EditText editText) {
        return editText.getText().toString().trim();
    }
}
