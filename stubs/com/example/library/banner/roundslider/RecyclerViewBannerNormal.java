// Stand-in for the RecyclerViewBanner library's image banner: written from this app's callers; images load with Glide.
package com.example.library.banner.roundslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.library.banner.RecyclerViewBannerBase;

import java.util.List;

public class RecyclerViewBannerNormal extends RecyclerViewBannerBase {
    public RecyclerViewBannerNormal(Context context) {
        this(context, null);
    }

    public RecyclerViewBannerNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView.Adapter<?> getAdapter(Context context, final List<String> list, final OnBannerItemClickListener l) {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView img = new ImageView(parent.getContext());
                img.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return new RecyclerView.ViewHolder(img) { };
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
                ImageView img = (ImageView) holder.itemView;
                Glide.with(img).load(list.get(position)).into(img);
                img.setOnClickListener(v -> {
                    int p = holder.getAdapterPosition();
                    if (l != null && p != RecyclerView.NO_POSITION) l.onItemClick(p);
                });
            }

            @Override
            public int getItemCount() {
                // In this stub the count is just the number of images, so the banner stops at the
                // last one and never scrolls by itself, unlike the library's banner, which loops
                // and auto-plays.
                return list.size();
            }
        };
    }
}
