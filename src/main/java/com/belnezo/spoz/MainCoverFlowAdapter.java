package com.belnezo.spoz;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Cover-flow adapter that MainActivity only declares as a field (the carousel uses
 * InfinityRecycleAdapter); it holds no items.
 */
public class MainCoverFlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Never called while getItemCount is 0; it returns a bare view.
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // Always empty.
        return 0;
    }
}
