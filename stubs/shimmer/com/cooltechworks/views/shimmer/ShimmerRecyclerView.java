package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for ShimmerRecyclerView: while loading it shows a few plain grey placeholder rows
 * (without the shimmer animation) in place of the adapter set on it.
 */
public class ShimmerRecyclerView extends RecyclerView {
    private static final int PLACEHOLDER_ROWS = 5;

    private Adapter actualAdapter;
    private boolean shimmerShown;

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Shimmer attributes such as demo layout, child count and angle are ignored; the library
        // reads them from attrs.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }

    /**
     * Shows the placeholder rows until {@link #hideShimmerAdapter()}.
     */
    public void showShimmerAdapter() {
        shimmerShown = true;
        super.setAdapter(new PlaceholderAdapter());
    }

    /**
     * Puts the adapter set on this view back in place of the placeholder rows.
     */
    public void hideShimmerAdapter() {
        shimmerShown = false;
        super.setAdapter(actualAdapter);
    }

    /**
     * While the placeholders are shown, the adapter is kept until they are hidden.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        actualAdapter = adapter;
        if (!shimmerShown) {
            super.setAdapter(adapter);
        }
    }

    /**
     * Plain grey rows of a fixed height.
     */
    private static final class PlaceholderAdapter extends Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            float density = parent.getResources().getDisplayMetrics().density;
            View row = new View(parent.getContext());
            MarginLayoutParams params = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (72 * density));
            params.setMargins((int) (16 * density), (int) (8 * density), (int) (16 * density), (int) (8 * density));
            row.setLayoutParams(new LayoutParams(params));
            row.setBackgroundColor(Color.rgb(224, 224, 224));
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // The count is fixed; the library reads the demo child count from the layout's
            // attributes.
            return PLACEHOLDER_ROWS;
        }
    }
}
