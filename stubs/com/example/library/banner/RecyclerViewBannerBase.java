// Stand-in for the RecyclerViewBanner library's base banner: written from this app's callers (a paging RecyclerView with dot indicator).
package com.example.library.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerViewBannerBase extends FrameLayout {
    protected final RecyclerView mRecyclerView;
    protected final LinearLayout mIndicator;
    protected final List<String> mData = new ArrayList<>();
    protected OnBannerItemClickListener onBannerItemClickListener;
    protected int currentIndex;
    private final LinearLayoutManager layoutManager;

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    public RecyclerViewBannerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(mRecyclerView);
        addView(mRecyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(mIndicator, lp);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && first >= 0 && first != currentIndex) {
                    currentIndex = first;
                    refreshIndicator();
                }
            }
        });
    }

    protected abstract RecyclerView.Adapter<?> getAdapter(Context context, List<String> list, OnBannerItemClickListener l);

    public void initBannerImageView(List<String> newList, OnBannerItemClickListener l) {
        onBannerItemClickListener = l;
        mData.clear();
        if (newList != null) mData.addAll(newList);
        currentIndex = 0;
        mRecyclerView.setAdapter(getAdapter(getContext(), mData, l));
        refreshIndicator();
    }

    public void setShowIndicator(boolean show) {
        mIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void refreshIndicator() {
        mIndicator.removeAllViews();
        if (mData.size() < 2) return;
        for (int i = 0; i < mData.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == currentIndex ? Color.WHITE : 0x88FFFFFF);
            dot.setBackground(d);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = lp.rightMargin = dp(3);
            mIndicator.addView(dot, lp);
        }
    }

    protected int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
