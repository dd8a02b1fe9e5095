package com.netease.snailread.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

/**
 * The list of a user's page under a header picture. Pulled down past its top, the picture grows
 * (up to zoomRatio times its height) and springs back on release; scrolling tells the listener how
 * far the header has moved up. It pages like RefreshLoadMoreListView.
 */
public class ParallaxListView extends RefreshLoadMoreListView {

    public interface ScrollListener {
        /** headerScrollY: how far the first row has moved up, in px. */
        void onHeaderScrolled(int headerScrollY);
    }

    private ImageView parallaxImageView;
    private float zoomRatio = 2.0f;
    private int originalHeight = -1;
    private ScrollListener scrollListener;

    public ParallaxListView(Context context) {
        super(context);
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setParallaxImageView(ImageView imageView) {
        this.parallaxImageView = imageView;
        originalHeight = -1;
    }

    public void setZoomRatio(float ratio) {
        this.zoomRatio = Math.max(1f, ratio);
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void showLoadMore() {
        startLoadMore();
    }

    private int baseHeight() {
        if (originalHeight < 0 && parallaxImageView != null) {
            originalHeight = parallaxImageView.getHeight();
        }
        return originalHeight;
    }

    /** Current height of the header picture, -1 without one. */
    public int getParallaxHeight() {
        return parallaxImageView == null ? -1 : parallaxImageView.getLayoutParams().height;
    }

    private void setImageHeight(int height) {
        ViewGroup.LayoutParams lp = parallaxImageView.getLayoutParams();
        lp.height = height;
        parallaxImageView.setLayoutParams(lp);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (parallaxImageView != null && isTouchEvent && deltaY < 0 && baseHeight() > 0) {
            int height = parallaxImageView.getHeight() - deltaY / 2;
            setImageHeight(Math.min(height, (int) (baseHeight() * zoomRatio)));
            return true;
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && parallaxImageView != null
                && baseHeight() > 0 && parallaxImageView.getHeight() > baseHeight()) {
            ValueAnimator back = ValueAnimator.ofInt(parallaxImageView.getHeight(), baseHeight());
            back.setDuration(250);
            back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setImageHeight((Integer) animation.getAnimatedValue());
                }
            });
            back.start();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (scrollListener != null && getChildCount() > 0) {
            View first = getChildAt(0);
            int scrolled = firstVisibleItem == 0 ? -first.getTop() : Integer.MAX_VALUE;
            scrollListener.onHeaderScrolled(scrolled);
        }
    }
}
