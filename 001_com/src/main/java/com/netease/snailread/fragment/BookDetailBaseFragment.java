/*
 * Base for fragments that each show a RecyclerView inside a BookDetailActivity and keep its
 * scrolling in step with the activity's own scroll position. onViewCreated finds the subclass's
 * list by getRecyclerViewId and attaches a DetailScrollListener to it, so each subclass must
 * supply that id and a layout that contains it. The activity pushes its position in through
 * setScrollY, which records scrollY before the subclass's scrollToY runs. scrollContent splits a
 * scroll delta between the list and the activity, and notifyScroll reports positions to the
 * OnPageScrollListener. The activity helpers do nothing unless the host is a BookDetailActivity.
 */
package com.netease.snailread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.snailread.activity.BookDetailActivity;

public abstract class BookDetailBaseFragment extends BaseFragment {

    private RecyclerView.OnScrollListener recyclerScrollListener = new DetailScrollListener(this);
    protected RecyclerView recyclerView;
    protected int screenHeight;//屏幕高度
    protected int scrollY;//当前位置
    private boolean contentVisible;

    /**
     * scrollY is written before scrollToY runs, so subclass code that reads scrollY during the
     * scroll sees the new value.
     */
    public final void setScrollY(int y) {
        scrollY = y;
        scrollToY(y);
    }

    public void onVerticalScrolled(int dy) {
    }

    /** The height of the activity's scrolling container, measured before the first draw. */
    protected int containerHeight;
    /** The height of the activity's tab bar above the pages. */
    protected int tabHeight;

    public void setContainerHeight(int height) {
        containerHeight = height;
    }

    public void setTabHeight(int height) {
        tabHeight = height;
    }

    /**
     * Passing null clears the listener; notifyScroll checks for null before each report.
     */
    public void setOnScrollListener(OnPageScrollListener l) {
        scrollListener = l;
    }

    protected OnPageScrollListener scrollListener;

    public interface OnPageScrollListener {
        void onScrollStateChanged(RecyclerView recyclerView, int newState);

        /**
         * offset is the top of the list's first item, or Integer.MIN_VALUE when that item is not
         * attached, in which case defaultOffset carries screenHeight instead of the caller's
         * value.
         */
        void onScrollPositionChanged(int scrollY, int offset, int defaultOffset);
    }

    protected abstract int getRecyclerViewId();

    protected abstract void scrollToY(int y);

    public void onPageShown() {
    }

    protected void finishActivityPendingLoad() {
        if (getActivity() instanceof BookDetailActivity) {
            ((BookDetailActivity) getActivity()).finishPendingLoad();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the view with the subclass's id to be a RecyclerView.
        recyclerView = (RecyclerView) view.findViewById(getRecyclerViewId());
        recyclerView.addOnScrollListener(recyclerScrollListener);
        // Full display height in pixels, read from the activity's resources, so the fragment must
        // be attached at this point.
        screenHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
    }

    public void setContentVisible(boolean visible) {
        contentVisible = visible;
        // Hiding the content drops the scroll listener, so a hidden fragment stops reporting
        // positions until setOnScrollListener is called again.
        if (!visible) {
            setOnScrollListener(null);
        }
        setUserVisibleHint(visible);
    }

    public void scrollContent(int dy, boolean isUp) {
        if (recyclerView != null) {
            // A zero delta resets the list to its first item instead of scrolling by an amount.
            if (dy == 0) {
                recyclerView.scrollToPosition(0);
            } else {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                View firstView = layoutManager.findViewByPosition(0);
                if (firstView == null) {//第一项已移出屏幕
                    // With item 0 off screen, only a downward request acts:
                    // scrollToPositionWithOffset(0, -dy) lays item 0 out with its top dy pixels
                    // above the list's top, and an upward request is ignored.
                    if (!isUp) {
                        layoutManager.scrollToPositionWithOffset(0, -dy);
                    }
                } else if (firstView.getTop() + firstView.getMeasuredHeight() > 0) {

                    int reserved = 0;
                    // distance is how far the activity's position lies beyond item 0's top; when
                    // it covers an upward dy, the activity alone absorbs the move and the list
                    // stays put.
                    int distance = scrollY - firstView.getTop();
                    if (distance >= dy && isUp) {
                        return;
                    } else {
                        // reserved is the part of dy the list must take; for example scrollY 300,
                        // item top 200, dy 150 and isUp true give distance 100 and reserved 50.
                        reserved = dy - distance;
                    }
                    int scrollRange = computeScrollRange();
                    // paddingBottom is how far the content overruns the visible height; a negative
                    // value means everything fits, and the list is not scrolled at all.
                    int paddingBottom = scrollRange + recyclerView.getPaddingTop() - recyclerView.getMeasuredHeight();
                    if (paddingBottom >= 0) {
                        int scroll = 0;
                        // The list takes at most paddingBottom of the reserved amount; continuing
                        // the example with paddingBottom 30, scroll becomes 30 and 20 stays
                        // reserved.
                        if (reserved > paddingBottom) {
                            scroll += paddingBottom;
                            reserved -= paddingBottom;
                        } else {
                            scroll += reserved;
                            reserved = 0;
                        }

                        int count = recyclerView.getAdapter().getItemCount();
                        // The adapter's last index is used as a child index; ViewGroup.getChildAt
                        // returns null when fewer children are attached, and that skips the clamp.
                        View lastView = recyclerView.getChildAt(count - 1);
                        if (lastView != null) {
                            int paddingBelowLastChild = scrollRange + recyclerView.getPaddingTop() - layoutManager.getDecoratedBottom(lastView);
                            // Only negative list scrolls are clamped, to no more than the space
                            // between the last child's bottom and the scroll range.
                            if (scroll < 0) {
                                scroll = Math.max(scroll, -paddingBelowLastChild);
                            }
                        }
                        recyclerView.scrollBy(0, scroll);
                    }
                    // Whatever the list could not take moves the activity instead: in the example
                    // this is scrollActivityTo(300 - (150 - 20)) = 170, without forcing.
                    if (reserved > 0) {
                        scrollActivityTo(scrollY - (dy - reserved), false);
                    }
                }
            }
        }
    }

    protected int computeScrollRange() {
        int scrollRange = 0;
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // When every adapter item has an attached child, the exact bottom of the last child is
            // used; otherwise RecyclerView's own estimate is used.
            if (isAllItemsVisible(layoutManager, recyclerView.getAdapter())) {
                scrollRange = getChildBottom(layoutManager.getChildCount() - 1);
            } else {
                scrollRange = recyclerView.computeVerticalScrollRange();
            }
        }
        return scrollRange;
    }

    protected boolean isAllItemsVisible(LinearLayoutManager layoutManager, RecyclerView.Adapter adapter) {
        return layoutManager != null && adapter != null && layoutManager.getChildCount() == adapter.getItemCount();
    }

    protected int getChildBottom(int position) {
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // NO_POSITION is -1, so any index from 0 up is accepted; an absent list or child
            // yields 0.
            if (position > RecyclerView.NO_POSITION) {
                View child = layoutManager.getChildAt(position);
                if (child != null) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // The bottom margin is included so the range reaches the outer edge of the
                    // last item.
                    return layoutManager.getDecoratedBottom(child) + params.bottomMargin;
                }
            }
        }
        return 0;
    }

    protected void scrollActivityTo(int y, boolean force) {
        if (getActivity() instanceof BookDetailActivity) {
            ((BookDetailActivity) getActivity()).scrollToPosition(y, force);
        }
    }

    /**
     * 获取头部高度
     */
    protected int getHeaderHeight() {
        // Unlike the other activity helpers, this casts without checking, so the host must be a
        // BookDetailActivity.
        return ((BookDetailActivity) getActivity()).getHeaderScrollY();
    }


    protected void notifyScroll(int defaultOffset) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View firstView = layoutManager.findViewByPosition(0);
        if (firstView != null) {
            if(scrollListener != null){
                scrollListener.onScrollPositionChanged(scrollY, firstView.getTop(), defaultOffset);
            }
        } else {
            if(scrollListener != null){
                scrollListener.onScrollPositionChanged(scrollY, Integer.MIN_VALUE, screenHeight);
            }
        }
    }

    protected boolean isScrollable() {
        return true;
    }

    protected void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    protected void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }


}
