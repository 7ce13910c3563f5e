/*
 * Wires RecyclerView lists to refresh and load-more callbacks. refresh hooks the swipe gesture,
 * while loading and loadingasGridview first install a linear or grid layout manager and then a
 * scroll listener that calls back when the list reaches its bottom. The same callback type serves
 * both paths.
 */
package com.draletro.laibiproject.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * List helpers: pull-to-refresh, and layout with load-more when the list is scrolled to its end.
 */
public class LoadUtils {
    public interface WindowCallBack {
        void doWork();
    }

    public static void refresh(Context context, SwipeRefreshLayout swipe, WindowCallBack callBack) {
        swipe.setOnRefreshListener(callBack::doWork);
    }

    public static void loading(Context context, SwipeRefreshLayout swipe, RecyclerView list, boolean horizontal,
                               WindowCallBack callBack) {
        list.setLayoutManager(new LinearLayoutManager(context, horizontal ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL, false));
        loadMore(swipe, list, callBack);
    }

    public static void loadingasGridview(Context context, SwipeRefreshLayout swipe, RecyclerView list, int spanCount,
                                         WindowCallBack callBack) {
        list.setLayoutManager(new GridLayoutManager(context, spanCount));
        loadMore(swipe, list, callBack);
    }

    private static void loadMore(final SwipeRefreshLayout swipe, RecyclerView list, final WindowCallBack callBack) {
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Fires only on a downward scroll (dy > 0) after which canScrollVertically(1) is
                // false, meaning the last row is fully in view, and not while swipe shows a
                // refresh. A null swipe skips that last check.
                if (dy > 0 && !rv.canScrollVertically(1) && (swipe == null || !swipe.isRefreshing()))
                    callBack.doWork();
            }
        });
    }
}
