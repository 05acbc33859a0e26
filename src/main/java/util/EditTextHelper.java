package util;

import android.widget.EditText;

/**
 * Text helpers for input fields.
 */
public final class EditTextHelper {
    private EditTextHelper() {
    }

    /** The field's text without surrounding spaces; never null. */
    public static String getText(EditText editText) {
        CharSequence text = editText.getText();
        return text == null ? "" : text.toString().trim();
    }
}
