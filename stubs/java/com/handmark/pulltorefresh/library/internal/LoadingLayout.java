package com.handmark.pulltorefresh.library.internal;

/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * registry serves: only the members the app calls, written from those calls.
 */

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Header or footer of a pull-to-refresh view: one text line that follows the pull state.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

    protected final PullToRefreshBase.Mode mMode;
    protected final PullToRefreshBase.Orientation mScrollDirection;
    protected final TextView mHeaderText;
    private CharSequence mPullLabel = "Pull to refresh";
    private CharSequence mRefreshingLabel = "Loading...";
    private CharSequence mReleaseLabel = "Release to refresh";
    private final int contentSize;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context);
        mMode = mode;
        mScrollDirection = scrollDirection;
        contentSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        addView(mHeaderText, new LayoutParams(LayoutParams.MATCH_PARENT, contentSize, Gravity.CENTER));
        reset();
    }

    /** Height the pull has to reach before a release refreshes. */
    public int getContentSize() {
        return contentSize;
    }

    public void pullToRefresh() {
        mHeaderText.setText(mPullLabel);
    }

    public void releaseToRefresh() {
        mHeaderText.setText(mReleaseLabel);
    }

    public void refreshing() {
        mHeaderText.setText(mRefreshingLabel);
    }

    public void reset() {
        mHeaderText.setText(mPullLabel);
    }

    /** scale: pulled distance over content size. */
    public void onPull(float scale) {
    }

    public CharSequence getText() {
        return mHeaderText.getText();
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
        mHeaderText.setText(pullLabel);
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }
}
