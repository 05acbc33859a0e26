package com.belrivik.rifas;

import android.widget.EditText;

/**
 * Text helpers for input fields.
 */
public final class EditTextHelper {

    /** The field's text without surrounding spaces. */
    public static String getText(EditText editText) {
        // Trimmed so a field of only spaces reads as empty.
        return editText.getText().toString().trim();
    }
}
