package com.draletro.laibiproject.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; a null context (screen already gone) shows nothing.
 */
public class ToastUtils {
    public static void show(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence msg, int duration) {
        if (context != null)
            Toast.makeText(context, msg, duration).show();
    }
}
