/*
 * Rebuilds the field text as it would read after the edit, and refuses the edit by returning ""
 * unless that text is one to nine digits within the bounds.
 */
package com.draletro.laibiproject.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts only input whose whole value is a whole number from min to max (unreadable bounds count
 * as 0).
 */
public class InputFilterMinMax implements InputFilter {
    private final int min, max;

    public InputFilterMinMax(String min, String max) {
        this.min = parse(min);
        this.max = parse(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Example: dest "12" with the cursor at the end, typing "3" gives "123"; with bounds 1 and
        // 100 the edit is refused and "12" stays.
        String value = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        int v = parse(value);
        return value.matches("\\d{1,9}") && v >= min && v <= max ? null : "";
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
