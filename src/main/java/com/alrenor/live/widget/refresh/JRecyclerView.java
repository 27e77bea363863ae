/*
 * Wraps any adapter so that one extra footer row can hold the LoadMoreView, and calls
 * LoadMoreListener when the last row scrolls into view. Three flags gate the trigger: showMore
 * shows the footer, hasMore says more pages exist, and loading marks a running request. The caller
 * ends each request with loadMoreComplete or loadMoreError, both of which clear loading. In the
 * error state nothing loads on its own until the footer is tapped, and the trigger works only with
 * a LinearLayoutManager.
 */
package com.alrenor.live.widget.refresh;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 滑到最后一项时加载更多, LoadMoreView 作为列表尾部显示
 */
public class JRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore(JRecyclerView recyclerView);
    }

    /**
     * Integer.MIN_VALUE is chosen because ordinary adapters rarely use that view type.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    private LoadMoreView loadMoreView;
    private LoadMoreListener listener;
    /**
     * All three start false. Nothing loads until setHasMore(true) and a listener are set, and no
     * footer shows until setShowMore(true) and a view are set.
     */
    private boolean showMore, hasMore, loading;

    public JRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Checked on every scroll callback, which RecyclerView also sends after a layout.
                // The loading flag stops repeated triggers.
                checkLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The inner adapter is wrapped, so getAdapter returns the FooterAdapter, and its counts
        // include the footer.
        super.setAdapter(adapter == null ? null : new FooterAdapter(adapter));
    }

    public void setLoadMoreView(LoadMoreView view) {
        loadMoreView = view;
        // A tap retries only in the error state; taps in other states do nothing.
        view.setOnClickListener(v -> {
            if (loadMoreView.getState() == LoadMoreView.ERROR) startLoadMore();
        });
        // Rebinds every row so the footer appears, or moves into the new view.
        notifyFooter();
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
        notifyFooter();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // Clearing loading lets the next scroll to the end fire again. With hasMore false the
        // footer reads no-more and checkLoadMore stops.
        loading = false;
        if (loadMoreView != null) loadMoreView.setState(hasMore ? LoadMoreView.LOADING : LoadMoreView.NO_MORE);
    }

    public void loadMoreComplete(boolean hasMore) {
        setHasMore(hasMore);
    }

    public void loadMoreError(int code) {
        // hasMore is left as it was; the ERROR state then blocks automatic loading until a tap.
        loading = false;
        if (loadMoreView != null) loadMoreView.setState(LoadMoreView.ERROR);
    }

    private void checkLoadMore() {
        if (listener == null || !hasMore || loading || getAdapter() == null
                || (loadMoreView != null && loadMoreView.getState() == LoadMoreView.ERROR)
                || !(getLayoutManager() instanceof LinearLayoutManager)) return;
        int count = getAdapter().getItemCount();
        // count includes the footer when it shows. Example: 20 rows plus the footer give a count
        // of 21, and a last visible position of 20 meets 21 - 1.
        if (count > 0 && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() >= count - 1) {
            // posted: this may run inside a layout pass
            loading = true;
            post(() -> {
                if (loading) startLoadMore();
            });
        }
    }

    /**
     * Used both by the posted trigger and by a retry tap. The footer switches to LOADING before
     * the listener runs.
     */
    private void startLoadMore() {
        loading = true;
        if (loadMoreView != null) loadMoreView.setState(LoadMoreView.LOADING);
        if (listener != null) listener.onLoadMore(this);
    }

    private void notifyFooter() {
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private class FooterAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> inner;

        FooterAdapter(Adapter<ViewHolder> inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // Inner changes are forwarded with the same positions, which holds because the
                    // footer always sits after every inner row.
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // A move is forwarded as a full refresh rather than as a move.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The footer row exists only while showMore is on and a view is set.
            return inner.getItemCount() + (showMore && loadMoreView != null ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // Only the position just after the inner items is the footer.
            return position == inner.getItemCount() ? TYPE_FOOTER : inner.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_FOOTER) return inner.onCreateViewHolder(parent, viewType);
            // The footer holder is an empty FrameLayout; the one LoadMoreView is placed into
            // whichever box gets bound.
            FrameLayout box = new FrameLayout(parent.getContext());
            box.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new ViewHolder(box) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position < inner.getItemCount()) {
                inner.onBindViewHolder(holder, position);
                return;
            }
            FrameLayout box = (FrameLayout) holder.itemView;
            // A view can have only one parent, so the shared LoadMoreView leaves any earlier box
            // before it is added here.
            if (loadMoreView.getParent() != box) {
                if (loadMoreView.getParent() != null) ((ViewGroup) loadMoreView.getParent()).removeView(loadMoreView);
                box.addView(loadMoreView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
