package com.netease.snailread.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.snailread.R;

import java.util.List;

/**
 * Wraps a list adapter and adds the load-more footer row after its items.
 * <p>
 * The footer shows one of: loading (a spinner), no more data, or a failed load that retries on a
 * click; or it is hidden. While it is ready for the next page, showing the footer asks the
 * {@link LoadMoreCallback} for more, once, until the inner adapter's data changes or the state is
 * set again. A click on the failed footer asks the callback to retry.
 */
public class WrapLoadingMoreAdapter<A extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_LOAD_MORE = 20001;

    /** Ready: laying the footer out asks for the next page. */
    public static final int STATE_READY = 0;
    /** A page is being loaded. */
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_MORE = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_HIDDEN = 4;

    /** Asked by the footer for the next page, and for a retry after a failed load. */
    public interface LoadMoreCallback {
        void onLoadMore();

        void onRetry();
    }

    protected Context context;
    protected A innerAdapter;
    protected LoadMoreCallback callback;
    protected int state = STATE_READY;
    /** The footer shows only once the inner adapter holds this many rows (a full first page). */
    protected int pageSize;
    /** The footer row on screen, updated in place when only its state changes. */
    private FooterHolder boundFooter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WrapLoadingMoreAdapter(Context context, A adapter) {
        this(context, adapter, 0);
    }

    public WrapLoadingMoreAdapter(Context context, A adapter, int pageSize) {
        this.context = context;
        this.innerAdapter = adapter;
        this.pageSize = pageSize;
        adapter.registerAdapterDataObserver(new InnerObserver());
    }

    public A getInnerAdapter() {
        return innerAdapter;
    }

    public void setOnLoadMoreListener(LoadMoreCallback callback) {
        this.callback = callback;
    }

    public int getState() {
        return state;
    }

    /** A page is on its way: the footer shows loading and asks for nothing more. */
    public void showLoadingMore() {
        setState(STATE_LOADING);
    }

    public void setLoadFailed() {
        setState(STATE_FAILED);
    }

    public void showNoMore() {
        setState(STATE_NO_MORE);
    }

    /** The request is over (the page came in or failed): the spinner stops, ready for the next page. */
    public void hideLoadingMore() {
        setState(STATE_READY);
    }

    /** Back to the start: the footer shows and asks for the next page once it is laid out again. */
    public void resetLoadMore() {
        boolean hadFooter = hasFooter();
        state = STATE_READY;
        if (hadFooter) {
            notifyItemChanged(innerAdapter.getItemCount());
        } else if (hasFooter()) {
            notifyItemInserted(innerAdapter.getItemCount());
        }
    }

    /**
     * A footer that stays on screen is redrawn in place, so a footer made ready again after a
     * failed request waits for the next layout of the list (a scroll or new data) before it asks
     * again, rather than asking at once and again on each failure.
     */
    protected void setState(int newState) {
        boolean hadFooter = hasFooter();
        state = newState;
        boolean footer = hasFooter();
        int footerPosition = innerAdapter.getItemCount();
        if (hadFooter && footer) {
            if (boundFooter != null && boundFooter.getAdapterPosition() == footerPosition) {
                boundFooter.bind(state);
            } else {
                notifyItemChanged(footerPosition);
            }
        } else if (hadFooter) {
            notifyItemRemoved(footerPosition);
        } else if (footer) {
            notifyItemInserted(footerPosition);
        }
    }

    public boolean hasFooter() {
        return state != STATE_HIDDEN && innerAdapter.getItemCount() >= pageSize;
    }

    public boolean isFooterPosition(int position) {
        return hasFooter() && position == innerAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return innerAdapter.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            return TYPE_LOAD_MORE;
        }
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        if (isFooterPosition(position)) {
            return RecyclerView.NO_ID;
        }
        return innerAdapter.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_load_more_footer, parent, false);
            return new FooterHolder(view, this);
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, java.util.Collections.emptyList());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof FooterHolder) {
            boundFooter = (FooterHolder) holder;
            ((FooterHolder) holder).bind(state);
            if (state == STATE_READY && callback != null) {
                state = STATE_LOADING;
                ((FooterHolder) holder).bind(state);
                // asked after the layout pass, since the callback may change the footer again
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoadMore();
                        }
                    }
                });
            }
            return;
        }
        innerAdapter.onBindViewHolder(holder, position, payloads);
    }

    void onFooterClick() {
        if (state == STATE_FAILED) {
            setState(STATE_LOADING);
            if (callback != null) {
                callback.onRetry();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder == boundFooter) {
            boundFooter = null;
        }
        if (!(holder instanceof FooterHolder)) {
            innerAdapter.onViewRecycled(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FooterHolder)) {
            innerAdapter.onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FooterHolder)) {
            innerAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);
        FullSpan.apply(recyclerView, new FullSpan.Rows() {
            @Override
            public boolean isFullSpan(int position) {
                return isFooterPosition(position);
            }
        });
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    static class FooterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ProgressBar progressBar;
        final TextView textView;
        final WrapLoadingMoreAdapter<?> adapter;

        FooterHolder(View itemView, WrapLoadingMoreAdapter<?> adapter) {
            super(itemView);
            this.adapter = adapter;
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_load_more);
            textView = (TextView) itemView.findViewById(R.id.tv_load_more);
            itemView.setOnClickListener(this);
        }

        void bind(int state) {
            progressBar.setVisibility(state == STATE_READY || state == STATE_LOADING ? View.VISIBLE : View.GONE);
            switch (state) {
                case STATE_NO_MORE:
                    textView.setText(R.string.load_more_no_more);
                    break;
                case STATE_FAILED:
                    textView.setText(R.string.load_more_failed_retry);
                    break;
                default:
                    textView.setText(R.string.load_more_loading);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            adapter.onFooterClick();
        }
    }

    /** Passes the inner adapter's changes on; new data makes the footer ready for the next page. */
    private class InnerObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            if (state == STATE_LOADING) {
                state = STATE_READY;
            }
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (state == STATE_LOADING) {
                state = STATE_READY;
            }
            // the footer may appear once the first page fills up, so the whole list is refreshed
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    }
}
