package com.belrivik.rifas;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * Context wrapped in a theme, remembering which theme it was given.
 */
public class ThemedContext extends ContextThemeWrapper {
    public final int themeResId;

    /**
     * Keeps the theme id passed to the superclass so it can be read back later.
     */
    public ThemedContext(Context base, int themeResId) {
        super(base, themeResId);
        this.themeResId = themeResId;
    }
}
