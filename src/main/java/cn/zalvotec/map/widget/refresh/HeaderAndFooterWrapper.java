/*
 * Wraps another RecyclerView adapter and forwards each call to it unchanged. Item counts, view
 * types, holders and bindings are exactly those of the inner adapter, and this wrapper adds no
 * rows of its own.
 */
package cn.zalvotec.map.widget.refresh;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/** Wraps the list's adapter and hands every call on to it. */
public class HeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RecyclerView.Adapter mInnerAdapter;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
    }

    @Override
    public int getItemViewType(int position) {
        return mInnerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The raw inner type accepts any holder; it must be one that the inner adapter created.
        mInnerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mInnerAdapter.getItemCount();
    }
}
