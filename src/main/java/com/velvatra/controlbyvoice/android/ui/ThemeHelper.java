package com.velvatra.controlbyvoice.android.ui;

import android.content.Context;
import android.util.TypedValue;

public class ThemeHelper {

    /**
     * The resource id that the given theme attribute points at in the context's theme, or 0 when
     * the theme does not set it.
     */
    public static int resolveAttrResource(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId;
    }
}
