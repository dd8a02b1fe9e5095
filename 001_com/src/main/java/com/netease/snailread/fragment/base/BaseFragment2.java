/*
 * Adds a fixed startup order on top of BaseViewFragment. After the base layout is built, it shows
 * the loading overlay over the content, registers the subclass's data listener, has the subclass
 * find its views and then load data, and hooks the root view into skin changes. Teardown undoes
 * the skin and listener registrations.
 */
package com.netease.snailread.fragment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.skin.SkinManager;

public abstract class BaseFragment2 extends BaseViewFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        showLoadingView(false);

        DataRepository.getInstance().addListener(getDataListener());
        // initViews runs first because the subclasses' initData uses the views it looks up.
        initViews();
        initData();

        if (isListenerEnabled()) {
            SkinManager.getInstance().registerView(rootView);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        if (isListenerEnabled()) {
            SkinManager.getInstance().unregisterView(rootView);
        }

        super.onDestroyView();

        DataRepository.getInstance().removeListener(getDataListener());
    }

    /**
     * Subclasses return false to keep their root view out of skin handling; both the register and
     * unregister steps check it.
     */
    protected boolean isListenerEnabled() {
        return true;
    }

    protected abstract ResponseCallback getDataListener();

    protected abstract void initViews();

    protected abstract void initData();
}
