/*
 * Adds a plain view across the top of the window's decor view, as tall as the platform's status
 * bar dimension and hidden at first. setStatusBarTintEnabled only toggles its visibility.
 */
package com.draletro.laibiproject.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A tint view behind the translucent status bar, shown only while tinting is enabled.
 */
public class SystemBarTintManager {
    private final View statusBarTint;

    public SystemBarTintManager(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is missing, and the view then gets height 0.
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        statusBarTint = new View(activity);
        statusBarTint.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        statusBarTint.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(statusBarTint);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTint.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
