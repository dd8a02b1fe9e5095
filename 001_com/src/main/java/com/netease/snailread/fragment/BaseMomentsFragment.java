/*
 * Abstract fragment with a loaded flag that leaves loading display and item loading to subclasses.
 */
package com.netease.snailread.fragment;

public abstract class BaseMomentsFragment<T1, T2> extends BaseFragment {

    protected boolean loaded = false;

    public boolean isLoaded() {
        return loaded;
    }

    public abstract void setLoading(boolean loading);

    public abstract T1 loadItems();

}
