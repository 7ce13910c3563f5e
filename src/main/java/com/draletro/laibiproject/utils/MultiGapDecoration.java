/*
 * Gives each item half the gap on all four sides, so neighbours end up one full gap apart and the
 * outer edges get half. For example, 10 dp at density 2 gives 10 px per side.
 */
package com.draletro.laibiproject.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gap (in dp) around every item of a list or grid.
 */
public class MultiGapDecoration extends RecyclerView.ItemDecoration {
    private final int half;

    public MultiGapDecoration(int gapDp) {
        half = DensityUtil.dp2px(gapDp) / 2;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(half, half, half, half);
    }
}
