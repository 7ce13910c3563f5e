/*
 * Adds no behaviour of its own: both constructors pass straight to SwipeRefreshLayout, and layout
 * inflation uses the attribute one.
 */
package com.draletro.laibiproject.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The home screen's pull-to-refresh layout.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
