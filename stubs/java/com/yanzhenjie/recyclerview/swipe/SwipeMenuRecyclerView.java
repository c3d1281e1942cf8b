// Stand-in for yanzhenjie recyclerview-swipe's SwipeMenuRecyclerView (the served artifact is built on the
// old support library and does not load beside androidx): an androidx RecyclerView with header views,
// item clicks and load-more at the end of the list.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no swipe menus, item dragging or footer views, which the library's SwipeMenuRecyclerView
 * provides.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private final List<View> headerViews = new ArrayList<>();
    private Adapter<ViewHolder> innerAdapter;
    private SwipeItemClickListener itemClickListener;
    private LoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    private boolean loading;
    private boolean hasMore = true;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    /** Turns on loading the next page when the list is scrolled to its end. */
    public void useDefaultLoadMore() {
        // Only sets a flag here; the library's version also adds its default load-more footer
        // view, and loadMoreFinish updates that footer.
        loadMoreEnabled = true;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Ends a page load.
     *
     * @param dataEmpty whether the page was empty
     * @param hasMore   whether another page can follow
     */
    public void loadMoreFinish(boolean dataEmpty, boolean hasMore) {
        loading = false;
        this.hasMore = hasMore && !dataEmpty;
    }

    public void setSwipeItemClickListener(SwipeItemClickListener listener) {
        itemClickListener = listener;
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        innerAdapter = adapter;
        super.setAdapter(adapter == null ? null : new WrapperAdapter());
    }

    private void checkLoadMore() {
        if (!loadMoreEnabled || loading || !hasMore || loadMoreListener == null) return;
        if (!canScrollVertically(1) && getAdapter() != null && getAdapter().getItemCount() > 0) {
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }

    private class WrapperAdapter extends Adapter<ViewHolder> {
        private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE / 2;

        WrapperAdapter() {
            innerAdapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
                }
            });
        }

        @Override
        public int getItemCount() {
            return headerViews.size() + innerAdapter.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerViews.size()) return TYPE_HEADER_BASE + position;
            return innerAdapter.getItemViewType(position - headerViews.size());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int header = viewType - TYPE_HEADER_BASE;
            if (header >= 0 && header < headerViews.size()) {
                View view = headerViews.get(header);
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                FrameLayout holder = new FrameLayout(parent.getContext());
                holder.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                holder.addView(view);
                return new ViewHolder(holder) {
                };
            }
            final ViewHolder holder = innerAdapter.onCreateViewHolder(parent, viewType);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getBindingAdapterPosition();
                    if (itemClickListener != null && position != NO_POSITION) {
                        itemClickListener.onItemClick(v, position - headerViews.size());
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (position >= headerViews.size()) {
                innerAdapter.onBindViewHolder(holder, position - headerViews.size());
            }
        }
    }
}
