package com.handmark.pulltorefresh.library;

/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * registry serves: only the members the app calls, written from those calls.
 */

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

import java.util.HashSet;
import java.util.Set;

/** Hands each text to every header/footer it holds. */
public class LoadingLayoutProxy implements ILoadingLayout {

    private final Set<LoadingLayout> layouts = new HashSet<>();

    public void addLayout(LoadingLayout layout) {
        if (layout != null) {
            layouts.add(layout);
        }
    }

    @Override
    public void setPullLabel(CharSequence label) {
        for (LoadingLayout layout : layouts) {
            layout.setPullLabel(label);
        }
    }

    @Override
    public void setRefreshingLabel(CharSequence label) {
        for (LoadingLayout layout : layouts) {
            layout.setRefreshingLabel(label);
        }
    }

    @Override
    public void setReleaseLabel(CharSequence label) {
        for (LoadingLayout layout : layouts) {
            layout.setReleaseLabel(label);
        }
    }
}
