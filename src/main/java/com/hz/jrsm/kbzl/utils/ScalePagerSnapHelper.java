/*
 * A PagerSnapHelper that snaps one item at a time and reports when scrolling comes to rest on a
 * different first fully visible item. prePosition is shared between the scroll listener and
 * moveToPosition, which scrolls in code by whole item widths. The RecyclerView must use a
 * LinearLayoutManager and a DeviceChangeAdapter, and the listener must be set before the first
 * scroll settles.
 */
package com.hz.jrsm.kbzl.utils;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

import com.hz.jrsm.kbzl.adapter.DeviceChangeAdapter;

public class ScalePagerSnapHelper extends PagerSnapHelper {

    /**
     * Starts at 0, so coming to rest on item 0 never triggers a callback until another item has
     * been selected.
     */
    private int prePosition;
    @Nullable
    private RecyclerView mRecyclerView;
    private OnSelectedPositionChangedListener mOnSelectedPositionChangedListener;

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        mRecyclerView = recyclerView;
        // The listener is added before the superclass attaches its own snapping.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //滚动结束
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        // The cast requires a LinearLayoutManager.
                        int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                        // NO_POSITION means no item is fully visible. Staying on the same item
                        // also gives no callback.
                        if (firstCompletelyVisibleItemPosition != RecyclerView.NO_POSITION && firstCompletelyVisibleItemPosition != prePosition) {
                            //此时选中了不同的item
                            prePosition = firstCompletelyVisibleItemPosition;
                            // Called without a null check, so the listener has to be set first.
                            mOnSelectedPositionChangedListener.onSelectedPositionChanged(firstCompletelyVisibleItemPosition);
                        }
                        break;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        super.attachToRecyclerView(recyclerView);
    }

    public void setOnSelectedPositionChangedListener(OnSelectedPositionChangedListener onSelectedPositionChangedListener){
        mOnSelectedPositionChangedListener = onSelectedPositionChangedListener;
    }

    public interface OnSelectedPositionChangedListener{
        void onSelectedPositionChanged(int position);
    }

    public void moveToPosition(int position){
        // The offset is measured from prePosition. For example, going from 1 to 4 with an item
        // width of 200 scrolls 600 px right, and going back to 1 scrolls 600 px left.
        int itemWidth = ((DeviceChangeAdapter)mRecyclerView.getAdapter()).mItemWidth;
        mRecyclerView.scrollBy((position - prePosition) * itemWidth,0);
        // Setting prePosition here means that if the scroll settles on this item, the idle check
        // sees no change and does not call the listener.
        prePosition = position;
    }
}
