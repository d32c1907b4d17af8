/*
 * Adds paging to a RecyclerView. A scroll listener notices when the last data row becomes visible
 * while scrolling down; it then sets a loading flag, asks the OnLoadMoreListener for the next page
 * and has ItemAdapter append a progress row. The caller adds the new items to the adapter's list,
 * then calls notifyDataChanged and finishLoading, which clears the flag and removes the row.
 * setItemAdapter has to be used rather than setAdapter, since only the adapter stored there is
 * watched.
 */
package com.peltafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Vertical RecyclerView that pages: when the user scrolls to the last row it asks its listener for
 * the next page and shows a progress row until finishLoading.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public interface OnLoadMoreListener {
        /**
         * @param page index of the page asked for, counted from the rows already shown
         */
        void onLoadMore(int page);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item, RecyclerView.ViewHolder holder);
    }

    /**
     * Adapter over a list the caller keeps; subclasses create and bind the item rows, the base adds
     * the progress row and the click handling.
     */
    public abstract static class ItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Negative so it stays apart from the 0 that data rows get.
         */
        private static final int TYPE_PROGRESS = -1;
        protected List<T> items;
        private OnItemClickListener<T> itemClickListener;
        /**
         * When true, one extra row sits at index getDataCount(), after all data rows.
         */
        private boolean progressShown;

        public ItemAdapter(List<T> items) {
            this.items = items;
        }

        public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

        public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

        public T getItem(int position) {
            return items.get(position);
        }

        public int getDataCount() {
            return items == null ? 0 : items.size();
        }

        public void setOnItemClickListener(OnItemClickListener<T> listener) {
            this.itemClickListener = listener;
        }

        void setProgressShown(boolean shown) {
            // Returning early keeps insert and remove notifications paired, so the progress row is
            // never announced twice.
            if (progressShown == shown) return;
            progressShown = shown;
            if (shown) {
                notifyItemInserted(getDataCount());
            } else {
                notifyItemRemoved(getDataCount());
            }
        }

        @Override
        public int getItemCount() {
            return getDataCount() + (progressShown ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // Any position past the data is the progress row. Subclasses see viewType 0 for data
            // rows unless they override this.
            return position >= getDataCount() ? TYPE_PROGRESS : 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_PROGRESS) {
                ProgressBar progress = new ProgressBar(parent.getContext());
                progress.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(progress) { };
            }
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            // The progress row has nothing to bind and no click handling.
            if (position >= getDataCount()) return;
            bindItemViewHolder(holder, position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because rows may have moved since
                    // binding; a stale or progress position is ignored.
                    int pos = holder.getAdapterPosition();
                    if (itemClickListener != null && pos != RecyclerView.NO_POSITION && pos < getDataCount()) {
                        itemClickListener.onItemClick(getItem(pos), holder);
                    }
                }
            });
        }
    }

    private ItemAdapter<?> itemAdapter;
    private OnLoadMoreListener loadMoreListener;
    private int pageSize = 10;
    private boolean loadMoreEnabled = true;
    private boolean loading;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // A layout manager named in the XML attributes may already be set by the RecyclerView
        // constructor. The scroll listener needs it to be a LinearLayoutManager.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls with no request running can start a load.
                if (dy <= 0 || loading || !loadMoreEnabled || loadMoreListener == null || itemAdapter == null) {
                    return;
                }
                LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
                int count = itemAdapter.getDataCount();
                if (count > 0 && manager.findLastVisibleItemPosition() >= count - 1) {
                    loading = true;
                    // Adapter changes are not allowed inside a scroll callback.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // finishLoading may run before this posted task, so loading is checked
                            // again to avoid a stale progress row.
                            if (loading && itemAdapter != null) itemAdapter.setProgressShown(true);
                        }
                    });
                    // The page index comes from the rows shown: 20 rows with page size 10 ask for
                    // page 2. Math.max keeps a page size of 0 from dividing by zero.
                    loadMoreListener.onLoadMore(count / Math.max(pageSize, 1));
                }
            }
        });
    }

    public void setItemAdapter(ItemAdapter<?> adapter) {
        this.itemAdapter = adapter;
        // A new adapter starts with no request running.
        loading = false;
        setAdapter(adapter);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    /**
     * Ends the running page request and removes the progress row.
     */
    public void finishLoading() {
        loading = false;
        if (itemAdapter != null) itemAdapter.setProgressShown(false);
    }

    public void notifyDataChanged() {
        // The caller adds items to the shared list; this redraws every row, including the progress
        // row if it is shown.
        if (itemAdapter != null) itemAdapter.notifyDataSetChanged();
    }
}
