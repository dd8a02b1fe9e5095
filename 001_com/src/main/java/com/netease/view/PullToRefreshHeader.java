package com.netease.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * The app's header and footer for PullToRefreshRecyclerView. It is created INVISIBLE and shows
 * itself once a pull starts, hiding again on reset.
 */
public class PullToRefreshHeader extends LoadingLayout {

    public PullToRefreshHeader(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
    }

    @Override
    public void onPull(float scale) {
        super.onPull(scale);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshing() {
        super.refreshing();
        setVisibility(View.VISIBLE);
    }

    @Override
    public void reset() {
        super.reset();
        setVisibility(View.INVISIBLE);
    }
}
