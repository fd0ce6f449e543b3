/*
 * Wraps any RecyclerView adapter so that header rows come first, then the adapter's items, then
 * footer rows, then an optional loader row. Headers and footers live in sparse arrays keyed by
 * unique view types. The view and its HeaderRecyclerAdapter share these arrays, so rows added
 * later appear after notifyDataSetChanged. The loader view is copied into the wrapper when the
 * wrapper is built, so setLoaderView rebuilds the wrapper through setAdapter. The wrapper's
 * observer forwards the inner adapter's changes with positions shifted past the headers.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwrecyclerview.card.HnWrapperAdapterCallBack;

public abstract class HeaderRecyclerView extends HwRecyclerView {
    protected HeaderRecyclerView() {
        super((Context) null);
    }

    /**
     * Shared by reference with the current wrapper, with keys being view types. Keys only grow, so
     * key order is insertion order and keyAt gives headers in the order they were added.
     */
    private SparseArrayCompat mHeaderViews = new SparseArrayCompat();

    private SparseArrayCompat mFooterViews = new SparseArrayCompat();

    private View mLoaderView;

    private HeaderRecyclerAdapter mHeaderAdapter;

    /**
     * Next view type offset of a header or footer; never reused, so types stay unique after a
     * removal.
     */
    private int mNextViewTypeOffset;

    public HeaderRecyclerView(Context context) {
        super(context);
    }

    public HeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a row above the adapter's items, after the headers already added.
     */
    public void addHeaderView(View view) {
        // One counter serves headers and footers. Example: from offset 0, a header then a footer
        // get keys VIEW_TYPE_HEADER + 0 and VIEW_TYPE_FOOTER + 1, and a removed key is never
        // handed out again.
        mHeaderViews.put(HeaderRecyclerAdapter.VIEW_TYPE_HEADER + mNextViewTypeOffset++, view);
        notifyRowsChanged();
    }

    /**
     * Adds a row below the adapter's items, after the footers already added.
     */
    public void addFooterView(View view) {
        mFooterViews.put(HeaderRecyclerAdapter.VIEW_TYPE_FOOTER + mNextViewTypeOffset++, view);
        notifyRowsChanged();
    }

    /**
     * Sets the row shown after the footers while more items load.
     */
    public void setLoaderView(View view) {
        // The wrapper keeps its own loader reference, so a new wrapper around the same inner
        // adapter is built to show the change. Before any setAdapter there is nothing to rebuild.
        mLoaderView = view;
        if (mHeaderAdapter != null) {
            setAdapter(mHeaderAdapter.getWrappedAdapter());
        }
    }

    public boolean removeHeaderView(View view) {
        // With a wrapper, removal goes through it so that the list is notified. Without one, only
        // the shared array is edited, and the next setAdapter reads it.
        return mHeaderAdapter != null ? mHeaderAdapter.removeHeader(view) : removeValue(mHeaderViews, view);
    }

    public boolean removeFooterView(View view) {
        return mHeaderAdapter != null ? mHeaderAdapter.removeFooter(view) : removeValue(mFooterViews, view);
    }

    /**
     * Returns whether an entry held the view; at most one matching entry is removed.
     */
    private static boolean removeValue(SparseArrayCompat views, View view) {
        int index = views.indexOfValue(view);
        if (index >= 0) {
            views.removeAt(index);
        }
        return index >= 0;
    }

    public boolean removeLoaderView() {
        // Without a wrapper this only reports whether a loader was set. Either way the view's own
        // reference is cleared, so a later setAdapter does not bring the loader back.
        boolean isRemoved = mHeaderAdapter != null ? mHeaderAdapter.removeLoader() : mLoaderView != null;
        mLoaderView = null;
        return isRemoved;
    }

    /**
     * Shows the adapter's items between the header and footer rows.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // Unregisters the old wrapper's observer so that it stops re-notifying for an adapter it
        // no longer shows; the new wrapper registers its own observer in its constructor. A null
        // adapter gives a list of header, footer and loader rows only.
        if (mHeaderAdapter != null && mHeaderAdapter.getWrappedAdapter() != null) {
            mHeaderAdapter.getWrappedAdapter().unregisterAdapterDataObserver(mHeaderAdapter.mObserver);
        }
        mHeaderAdapter = new HeaderRecyclerAdapter(mHeaderViews, mFooterViews, mLoaderView, adapter, getContext())
                .setRecyclerView(this);
        super.setAdapter(mHeaderAdapter);
    }

    /**
     * Before any setAdapter there is no wrapper to notify; the arrays are read when one is built.
     */
    private void notifyRowsChanged() {
        if (mHeaderAdapter != null) {
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds a header, footer, loader or placeholder row. The lifecycle callbacks check for this
     * type so that these rows never reach the inner adapter.
     */
    private static class CommonViewHolder extends ViewHolder {
        CommonViewHolder(View itemView, boolean isFooterView) {
            super(itemView);
        }
    }

    /**
     * Orders rows as headers, inner items, footers, then the loader. It binds and forwards
     * callbacks only for inner rows, with positions shifted by the header count.
     */
    public static class HeaderRecyclerAdapter extends RecyclerView.Adapter
        implements HnWrapperAdapterCallBack {
        public static final int VIEW_TYPE_HEADER = 1073741823;
        public static final int VIEW_TYPE_FOOTER = 536870911;
        public static final int VIEW_TYPE_LOADER = 2147483647;
        public static final int FIX_NUM_TWO = 2;
        private SparseArrayCompat mHeaderViews;
        private SparseArrayCompat mFooterViews;
        private RecyclerView.Adapter mAdapter;
        private View mLoaderView;
        private HwRecyclerView mRecyclerView;
        private Context mContext;
        /**
         * Example: with two headers, an inner insert of 3 items at position 0 becomes an insert of
         * 3 items at position 2.
         */
        private AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                int headersCount = getHeadersCount();
                // Both the from and to positions shift by the same header count.
                notifyItemMoved(fromPosition + headersCount, toPosition + headersCount);
            }
        };

        /**
         * The arrays are the view's own objects, so edits made through either side are seen by
         * both. The loader reference, however, is fixed for this wrapper's life.
         */
        HeaderRecyclerAdapter(SparseArrayCompat headerViews, SparseArrayCompat footerViews,
            View loaderView, RecyclerView.Adapter adapter, Context context) {
            mHeaderViews = headerViews;
            mFooterViews = footerViews;
            mLoaderView = loaderView;
            mContext = context;
            if (mAdapter != null) {
                mAdapter.unregisterAdapterDataObserver(mObserver);
            }
            mAdapter = adapter;
            if (mAdapter != null) {
                mAdapter.registerAdapterDataObserver(mObserver);
            }
        }

        public RecyclerView.Adapter getWrappedAdapter() {
            return mAdapter;
        }

        public HeaderRecyclerAdapter setRecyclerView(HeaderRecyclerView recyclerView) {
            mRecyclerView = recyclerView;
            return this;
        }

        @Override
        public int getItemViewType(final int position) {
            // Example: with 2 headers, 5 items and 1 footer plus a loader, positions 0–1 give
            // header keys, 2–6 give the inner types of items 0–4, 7 gives the footer key, and 8
            // gives VIEW_TYPE_LOADER.
            int headerSize = getHeadersCount();
            // header类型
            if (position < headerSize) {
                if (mHeaderViews != null) {
                    return mHeaderViews.keyAt(position);
                }
            }
            // adapter类型
            int adjPosition = position - headerSize;
            int adapterCount;
            if (mAdapter != null) {
                adapterCount = mAdapter.getItemCount();
                if (adjPosition < adapterCount) {
                    return mAdapter.getItemViewType(adjPosition);
                }
            } else {
                adapterCount = 0;
            }
            // footer类型
            int footerSize = getFootersCount();
            adjPosition = adjPosition - adapterCount;
            if (adjPosition < footerSize) {
                if (mFooterViews != null) {
                    return mFooterViews.keyAt(adjPosition);
                }
            }
            // loader类型
            return VIEW_TYPE_LOADER;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            // Header rows hold fixed views and need no binding. Footer and loader positions fall
            // past the inner count and are skipped by the check below.
            int numHeaders = getHeadersCount();
            // header类型
            if (position < numHeaders) {
                return;
            }
            // adapter类型
            int adjPosition = position - numHeaders;
            if (mAdapter != null && adjPosition < mAdapter.getItemCount()) {
                mAdapter.onBindViewHolder(viewHolder, adjPosition);
            }
        }

        @Override
        public int getItemCount() {
            // Example: 2 headers, 5 items, 1 footer and a loader give 9 rows.
            return getHeadersCount() + getCount() + getFootersCount() + getLoadersCount();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // header类型
            if (mHeaderViews != null && mHeaderViews.get(viewType) != null) {
                holder = new CommonViewHolder((View) mHeaderViews.get(viewType), false);
            } else if (mFooterViews != null && mFooterViews.get(viewType) != null) {
                // footer类型
                holder = new CommonViewHolder((View) mFooterViews.get(viewType), true);
            } else if (viewType == VIEW_TYPE_LOADER) {
                // loader类型
                holder = new CommonViewHolder(mLoaderView, false);
            } else {
                HnLogger.warning("HeaderRecyclerView", "onCreateViewHolder, viewType no match header view.");
            }
            if (holder == null && mAdapter != null) {
                // Adapter类型
                holder = mAdapter.onCreateViewHolder(parent, viewType);
            }
            HnLogger.warning("HeaderRecyclerView", "onCreateViewHolder, viewType does not match.");
            // 如果当前ViewHolder的View已经有parent，则替换为空View
            if (holder == null || (holder.itemView != null && holder.itemView.getParent() != null)) {
                holder = new CommonViewHolder(new View(mContext), false);
            }
            return holder;
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            // Wrapper-owned rows are not the inner adapter's holders, so only the inner adapter's
            // own holders are passed on; detach and recycle use the same check.
            if (holder instanceof CommonViewHolder) {
                return;
            }
            if (mAdapter != null) {
                mAdapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            if (holder instanceof CommonViewHolder) {
                return;
            }
            if (mAdapter != null) {
                mAdapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder instanceof CommonViewHolder) {
                return;
            }
            if (mAdapter != null) {
                mAdapter.onViewRecycled(holder);
            }
        }

        private int getCount() {
            return (mAdapter != null) ? mAdapter.getItemCount() : 0;
        }

        public int getHeadersCount() {
            return (mHeaderViews != null) ? mHeaderViews.size() : 0;
        }

        private int getFootersCount() {
            return (mFooterViews != null) ? mFooterViews.size() : 0;
        }

        private int getLoadersCount() {
            // There is at most one loader row.
            return mLoaderView != null ? 1 : 0;
        }

        // 将尾部View从集合中移除。如果移除成功，调用 notifyDataSetChanged() ，然后返回 true。
        private boolean removeFooter(final View view) {
            boolean ret = false;
            // A null view or array only logs a warning and returns false.
            if (view != null && mFooterViews != null) {
                int idx = mFooterViews.indexOfValue(view);
                if (idx >= 0) {
                    mFooterViews.removeAt(idx);
                    notifyDataSetChanged(); // notify the parent recycler view to change the item count
                    ret = true;
                }
            } else {
                HnLogger.warning("HeaderRecyclerView", "removeFooter, view is null: "
                        + (view == null) + ", mFooterViews is null: " + (mFooterViews == null));
            }
            return ret;
        }

        // 将头部View从集合中移除。
        private boolean removeHeader(final View view) {
            boolean ret = false;
            if (view != null && mHeaderViews != null) {
                int idx = mHeaderViews.indexOfValue(view);
                if (idx >= 0) {
                    mHeaderViews.removeAt(idx);
                    notifyDataSetChanged(); // notify the parent recycler view to change the item count
                    ret = true;
                }
            } else {
                HnLogger.warning("HeaderRecyclerView", "removeHeader, view is null: "
                        + (view == null) + ", mHeaderViews is null: " + (mHeaderViews == null));
            }
            return ret;
        }

        // 移除加载视图
        private boolean removeLoader() {
            // After the loader is cleared, getItemCount no longer counts it and so equals the
            // loader's old position. Example: with 2 headers, 5 items and 1 footer, the loader sat
            // at 8 and the count is now 8.
            boolean ret = mLoaderView != null;
            if (ret) {
                mLoaderView = null;
                notifyItemRemoved(getItemCount());
            }
            return ret;
        }

        @Override
        public RecyclerView.Adapter getAdapter() {
            return mAdapter;
        }
    }
}
