/*
 * Base fragment that keeps lazy-load flags and passes visibility down to child fragments. The
 * flags are only bookkeeping: subclasses override canLazyLoad, and tryLazyLoad just flips
 * dataLoaded. setUserVisibleHint pushes hide and show to BaseFragment children through
 * hiddenByParent. A child hidden because its parent was hidden shows again with the parent, while
 * a child hidden on its own stays hidden.
 */
package com.netease.snailread.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.List;

/**
 * Fragment 基类<br>
 * 1.支持懒加载，提供了以下关键属性 <br> dataLoaded 加载标志，<br> lazyLoadEnabled 是否使用懒加载 <br>
 * 2.提供了View查找方法<br>
 * 3.将可见性同步到子Fragment
 */
public class BaseFragment extends Fragment {
    static int instanceCount = 0;
    /**
     * 数据是否已加载
     */
    protected boolean dataLoaded = true;
    /**
     * 是否开启懒加载
     */
    protected boolean lazyLoadEnabled = true;
    public boolean needsRefresh = false;
    private boolean hiddenByParent = false;//是否被父Fragment隐藏

    /**
     * 设置数据加载状态
     */
    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    /**
     * Turning lazy loading off marks the data as not loaded. Turning it on leaves dataLoaded as it
     * was.
     */
    public void setLazyLoadEnabled(boolean enabled) {
        lazyLoadEnabled = enabled;
        if (!enabled) {//关闭懒加载时，将加载状态设为false
            dataLoaded = false;
        }
    }

    /**
     * 尝试懒加载：尚未加载且可以懒加载时，将加载状态设为已加载
     */
    public void tryLazyLoad() {
        // Only flips the flag, and only when a subclass has made canLazyLoad return true.
        // onLazyLoad is not called here.
        if (!dataLoaded && canLazyLoad()) {
            dataLoaded = true;
        }
    }

    /**
     * 是否可以懒加载
     *
     * @return 默认返回false
     */
    public boolean canLazyLoad() {
        return false;
    }

    public void onLazyLoad() {
    }

    public boolean shouldPreload() {
        return false;
    }

    /**
     * 父Fragment不可见时，将自身标记为被父Fragment隐藏并设为不可见
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a child marked visible under a hidden parent is changed.
        boolean visible = getUserVisibleHint();
        if (visible) {
            Fragment fragment = getParentFragment();
            if (fragment != null) {
                boolean parentVisible = fragment.getUserVisibleHint();
                if (!parentVisible) {
                    hiddenByParent = true;
                    // super is called so that only this fragment's hint changes, without the
                    // propagation to its own children in setUserVisibleHint.
                    super.setUserVisibleHint(false);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //尚未关联Activity
        if (getActivity() == null) {
            // Without an activity, only the hint is stored and nothing reaches the children.
            return;
        }
        //将可见性同步到子Fragment
        List<Fragment> fragments;
        if (isVisibleToUser) {
            fragments = this.getChildFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof BaseFragment) {
                        boolean hidden = ((BaseFragment) fragment).isHiddenByParent();
                        // Only children hidden by a parent come back. Calling their
                        // setUserVisibleHint carries the change on to their own children.
                        if (hidden) {
                            ((BaseFragment) fragment).setHiddenByParent(false);
                            fragment.setUserVisibleHint(true);
                        }
                    }
                }
            }
        } else {
            fragments = this.getChildFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof BaseFragment) {
                        boolean visible = fragment.getUserVisibleHint();
                        // Each visible child is flagged before it is hidden, so the next show can
                        // tell it apart from children hidden on their own.
                        if (visible) {
                            ((BaseFragment) fragment).setHiddenByParent(true);
                            fragment.setUserVisibleHint(false);
                        }
                    }
                }
            }
        }
    }

    public boolean isHiddenByParent() {
        return hiddenByParent;
    }

    public void setHiddenByParent(boolean hiddenByParent) {
        this.hiddenByParent = hiddenByParent;
    }

    /**
     * Throws NullPointerException for a null contentView instead of failing inside findViewById.
     * The result is typed as whatever T the caller asks for, unchecked.
     */
    public <T extends View> T findViewSafely(View contentView, @IdRes int id) {
        if (contentView == null) {
            throw new NullPointerException("In BaseFragment of line 191, your params <view> is null");
        }
        return contentView.findViewById(id);
    }

}
