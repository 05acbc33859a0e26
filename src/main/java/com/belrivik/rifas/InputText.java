package com.belrivik.rifas;

import android.widget.EditText;

/**
 * Reads an input field's text without surrounding spaces.
 */
public final class InputText {
    public static String trimmedText(EditText editText) {
        // Trimmed, so a field holding only spaces gives an empty string.
        return editText.getText().toString().trim();
    }
}
