package com.belrivik.rifas;

import android.widget.EditText;

/**
 * Reads an input's trimmed text.
 */
public final class TrimmedText {

    public static String getText(EditText editText) {
        return editText.getText().toString().trim();
    }
}
