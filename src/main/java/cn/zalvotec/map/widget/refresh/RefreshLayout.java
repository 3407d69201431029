/*
 * Extends SwipeRefreshLayout with a load-more hook for paging a list. After inflation it attaches
 * a scroll listener to each direct RecyclerView child. mLoading acts as a latch: once onLoad
 * fires, it does not fire again until the owner calls setLoading(false).
 */
package cn.zalvotec.map.widget.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** Pull to refresh, plus onLoad when its RecyclerView is scrolled to the end. */
public class RefreshLayout extends SwipeRefreshLayout {
    private OnLoadListener mOnLoadListener;
    /**
     * True from the moment onLoad fires until setLoading(false); the owner can also set it to true
     * to block loads.
     */
    private boolean mLoading;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children present at inflation are checked; a RecyclerView nested deeper gets
        // no listener.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                ((RecyclerView) getChildAt(i)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // 上拉到底部时加载更多
                        if (dy > 0 && !mLoading && mOnLoadListener != null && !recyclerView.canScrollVertically(1)) {
                            mLoading = true;
                            mOnLoadListener.onLoad();
                        }
                    }
                });
            }
        }
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListener = onLoadListener;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
