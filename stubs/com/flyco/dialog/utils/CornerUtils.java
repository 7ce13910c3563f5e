// Stand-in for the FlycoDialog library's corner drawable helper: written from this app's callers.
package com.flyco.dialog.utils;

import android.graphics.drawable.GradientDrawable;

public class CornerUtils {
    public static GradientDrawable cornerDrawable(int bgColor, float cornerRadius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(bgColor);
        d.setCornerRadius(cornerRadius);
        return d;
    }
}
