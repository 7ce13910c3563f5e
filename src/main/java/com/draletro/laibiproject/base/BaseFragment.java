/*
 * Base for the app's fragments. It holds a list adapter and paging state for subclasses, with the
 * page number starting at 1, and provides empty init_title and onClick hooks to override.
 */
package com.draletro.laibiproject.base;

import android.view.View;

import androidx.fragment.app.Fragment;

import net.idik.lib.slimadapter.SlimAdapter;

/**
 * Fragment base: list adapter, paging state and click handling.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    public SlimAdapter mAdapter;
    public int pageNum = 1;
    public boolean isLoadingMore = false;

    public void init_title() {
    }

    @Override
    public void onClick(View v) {
    }
}
