/*
 * Wraps a RecyclerViewWrapper in the pull-to-refresh base so a RecyclerView can be pulled
 * vertically from either end. The base asks createRefreshableView for the content view, and every
 * helper here casts that view back to RecyclerViewWrapper to reach the inner RecyclerView.
 * isReadyForPullStart and isReadyForPullEnd allow a pull to begin only when the first or last
 * adapter item lies fully inside the list. A separate, deprecated load-more path shares the
 * loadingMore flag and loadMoreListener between a scroll listener and setLoadingMore, and callers
 * must call setLoadingMore(false) to rearm it.
 */
package com.netease.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class PullToRefreshRecyclerView extends PullToRefreshBase<View> {

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshRecyclerView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshRecyclerView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    public LoadingLayout getFooterLoadingLayout() {
        return super.getFooterLayout();
    }

    public LoadingLayout getHeaderLoadingLayout() {
        return super.getHeaderLayout();
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        // The returned wrapper, not a bare RecyclerView, becomes the refreshable view, which is
        // why the casts in this class hold.
        return createRecyclerViewWrapper(context, attrs);
    }

    /**
     * Subclasses may return a subclass of RecyclerViewWrapper here; the declared return type keeps
     * the casts elsewhere in this class valid.
     */
    protected RecyclerViewWrapper createRecyclerViewWrapper(Context context, AttributeSet attrs) {
        return new RecyclerViewWrapper(context, attrs);
    }

    @Override
    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {

        LoadingLayout layout = null;
        // Both pull directions get a PullToRefreshHeader set to INVISIBLE, so it keeps its size in
        // layout while not shown; any other mode falls back to the base layout.
        if (mode == Mode.PULL_FROM_START) {
            layout = new PullToRefreshHeader(context, mode, Orientation.VERTICAL, attrs);
            layout.setVisibility(View.INVISIBLE);
        } else if (mode == Mode.PULL_FROM_END) {
            layout = new PullToRefreshHeader(context, mode, Orientation.VERTICAL, attrs);
            layout.setVisibility(View.INVISIBLE);
        } else {
            layout = super.createLoadingLayout(context, mode, attrs);
        }

        return layout;
    }

    /**
     * Goes through the wrapper because the refreshable view is the FrameLayout, not the list
     * itself.
     */
    public RecyclerView getRecyclerView() {
        return ((RecyclerViewWrapper)this.getRefreshableView()).getRecyclerView();
    }

    /**
     * 设置空数据提示视图的可视性
     * @param visible 是否可视
     */
    public void setEmptyViewVisible(boolean visible) {
        ((RecyclerViewWrapper)this.getRefreshableView()).setEmptyViewVisibility(visible);
    }

    /**
     * 设置空数据提示视图布局
     * @param viewLayout 空数据提示视图布局ID
     */
    public void setEmptyViewLayout(int viewLayout) {
        ((RecyclerViewWrapper)this.getRefreshableView()).setEmptyView(viewLayout);
    }

    @Override
    protected com.handmark.pulltorefresh.library.LoadingLayoutProxy createLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // Delegates unchanged to the base implementation.
        return super.createLoadingLayoutProxy(includeStart, includeEnd);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // A pull from the bottom starts only when the last item's bottom edge is inside the list.
        return this.isLastItemVisible();
    }

    @Override
    protected boolean isReadyForPullStart() {
        return this.isFirstItemVisible();
    }

    private boolean isFirstItemVisible() {
        final RecyclerView.Adapter adapter = ((RecyclerViewWrapper)this.getRefreshableView()).getRecyclerView().getAdapter();

        // With no adapter or no items there is nothing to scroll, so a pull from the top is always
        // allowed.
        if (null == adapter || adapter.getItemCount() == 0) {
            return true;
        } else {
            // This is -1 when the list has no child views, which fails the check below and yields
            // false.
            int firstVisibleItemPosition = getFirstVisiblePosition();
            if (firstVisibleItemPosition == 0) {
                final View firstVisibleChild = ((RecyclerViewWrapper)this.mRefreshableView).getRecyclerView().getChildAt(0);
                // The first child's top is compared with the RecyclerView's own top value; a child
                // scrolled partly above that edge gives false, so the pull waits until item 0 is
                // fully shown.
                return firstVisibleChild.getTop() >= ((RecyclerViewWrapper)this.mRefreshableView).getRecyclerView().getTop();
            }
        }
        return false;
    }

    private boolean isLastItemVisible() {
        final RecyclerView.Adapter adapter = ((RecyclerViewWrapper)this.getRefreshableView()).getRecyclerView().getAdapter();

        if (null == adapter || adapter.getItemCount() == 0) {
            return true;
        } else {
            int lastVisibleItemPosition = getLastVisiblePosition();
            // With 10 items, the last child must map to position 9 or later before its bottom edge
            // is checked; otherwise the list can still scroll and the method returns false.
            if (lastVisibleItemPosition >= ((RecyclerViewWrapper)this.mRefreshableView).getRecyclerView().getAdapter().getItemCount() - 1) {
                final RecyclerView recyclerView = ((RecyclerViewWrapper)this.mRefreshableView).getRecyclerView();
                final View lastVisibleChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                // A last child reaching below the RecyclerView's bottom value is still partly
                // hidden, so the pull is refused.
                return lastVisibleChild.getBottom() <= recyclerView.getBottom();
            }
        }
        return false;
    }

    /**
     * Reads the adapter position of child 0; RecyclerView reports -1 for a child it cannot map,
     * the same value returned here for an empty list.
     */
    private int getFirstVisiblePosition() {
        View firstVisibleChild = ((RecyclerViewWrapper)this.mRefreshableView).getRecyclerView().getChildAt(0);
        if (firstVisibleChild != null) {
            return ((RecyclerViewWrapper)this.mRefreshableView).getRecyclerView().getChildAdapterPosition(firstVisibleChild);
        }
        return -1;
    }

    final int getLastVisiblePosition() {
        // getChildCount() - 1 is -1 when there are no children; getChildAt then yields null and
        // the method returns -1.
        View lastVisibleChild = ((RecyclerViewWrapper)this.mRefreshableView).getRecyclerView().getChildAt(((RecyclerViewWrapper)this.mRefreshableView).getRecyclerView().getChildCount() - 1);
        if (lastVisibleChild != null) {
            return ((RecyclerViewWrapper)this.mRefreshableView).getRecyclerView().getChildAdapterPosition(lastVisibleChild);
        }
        return -1;
    }

    @Deprecated
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        // The listener only hears from setLoadingMore; storing null silences it.
        loadMoreListener = listener;
    }

    @Deprecated
    public void setAutoLoadMoreAtBottom(boolean auto) {
        ((RecyclerViewWrapper)this.mRefreshableView).getRecyclerView().removeOnScrollListener(scrollListener);
        // Removing first means repeated calls never register the scroll listener twice; passing
        // false just leaves it removed.
        if (auto) {
            ((RecyclerViewWrapper)this.mRefreshableView).getRecyclerView().addOnScrollListener(scrollListener);
        }
    }

    @Deprecated
    public void setLoadingMore(boolean loading) {
        // The flag is set before the callback, so a listener reading loadingMore sees the new
        // state; without a listener only the flag changes.
        loadingMore = loading;
        if (loadMoreListener != null) {
            if (loading) {
                loadMoreListener.onLoadMoreStart();
            } else {
                loadMoreListener.onLoadMoreEnd();
            }
        }
    }

    @Deprecated
    OnLoadMoreListener loadMoreListener;

    /**
     * Guards the scroll listener: once true, further scrolls trigger nothing until
     * setLoadingMore(false) clears it.
     */
    @Deprecated
    boolean loadingMore = false;

    @Deprecated
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Fires only on downward scrolling (dy > 0) that reaches the last item; with 20 items,
            // a last visible position of 19 starts loading once.
            if (!loadingMore && dy > 0 && getLastVisiblePosition() >= recyclerView.getAdapter().getItemCount() - 1) {
                setLoadingMore(true);
            }
        }
    };

    @Deprecated
    int pendingOffset;

    /**
     * Callbacks for the start and end of a load-more cycle, both invoked from setLoadingMore.
     */
    @Deprecated
    public interface OnLoadMoreListener {
        void onLoadMoreStart();
        void onLoadMoreEnd();
    }
}
