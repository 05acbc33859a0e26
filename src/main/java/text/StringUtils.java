package text;

import android.widget.EditText;

public final class StringUtils {
    public static String trimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }
}
