/*
 * A GridLayoutManager that adds nothing of its own; the constructor passes the context and column
 * count straight to the parent.
 */
package com.draletro.laibiproject.adapter;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid layout of the home list.
 */
public class FullyGridLayoutManager extends GridLayoutManager {
    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
