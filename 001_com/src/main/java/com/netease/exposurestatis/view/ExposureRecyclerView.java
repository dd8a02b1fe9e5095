/*
 * A RecyclerView that passes exposure calls to every direct child implementing Exposable. It
 * rechecks all of them after each scroll, so each child's detector can report or cancel as the
 * child moves in and out of view.
 */
package com.netease.exposurestatis.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.netease.exposurestatis.Exposable;

public class ExposureRecyclerView extends RecyclerView implements Exposable {

    public ExposureRecyclerView(Context context) {
        this(context, null);
    }

    public ExposureRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExposureRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // onScrolled runs whenever the scroll position changes, so each attached Exposable child
        // is rechecked at every step, not only when scrolling stops.
        checkExposure();
    }

    @Override
    public void checkExposure() {
        // Only children currently laid out are visited; recycled items get no call until they are
        // attached again.
        for (int i = 0, c = getChildCount(); i < c; i++) {
            View child = getChildAt(i);
            if (child instanceof Exposable) {
                ((Exposable) child).checkExposure();
            }
        }
    }

    @Override
    public void setExposureVisible(boolean visible) {
        for (int i = 0, c = getChildCount(); i < c; i++) {
            View child = getChildAt(i);
            if (child instanceof Exposable) {
                ((Exposable) child).setExposureVisible(visible);
            }
        }
    }
}
