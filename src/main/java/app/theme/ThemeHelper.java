/*
 * Returns a context to inflate with. When the style attribute in STYLE_ATTRS resolves to a
 * resource, the base context is wrapped in a ThemedContext for that style, and a theme taken from
 * attrs is applied over it.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.belrivik.rifas.ThemedContext;

public abstract class ThemeHelper {

    public static final int[] THEME_ATTRS = new int[]{
            android.R.attr.theme, 2130904221};
    public static final int[] STYLE_ATTRS = new int[]{2130903833};

    public static Context wrapWithTheme(Context baseContext, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = baseContext.obtainStyledAttributes(attrs, STYLE_ATTRS, defStyleAttr, defStyleRes);

        int baseStyle = ta.getResourceId(0, 0);
        ta.recycle();

        // Skip wrapping when the context already carries this theme
        boolean alreadyThemed = baseContext instanceof ThemedContext
                && ((ThemedContext) baseContext).themeResId == baseStyle;

        // A zero style, or a base already wrapped with the same style, returns the base unchanged,
        // which avoids nested wrappers.
        if (baseStyle != 0 && !alreadyThemed) {

            ThemedContext wrappedContext = new ThemedContext(baseContext, baseStyle);

            ta = baseContext.obtainStyledAttributes(attrs, THEME_ATTRS);
            int viewTheme = ta.getResourceId(0, 0);
            int fallbackTheme = ta.getResourceId(1, 0);
            ta.recycle();

            // android:theme takes precedence; the second attribute is used only when it is unset.
            if (viewTheme == 0) {
                viewTheme = fallbackTheme;
            }

            if (viewTheme != 0) {
                wrappedContext.getTheme().applyStyle(viewTheme, true);
            }

            return wrappedContext;
        }

        return baseContext;
    }
}
