/*
 * Builds a shared page frame for fragments: a base layout that holds the subclass's content plus
 * loading, empty and error states. The three states are inflated from ViewStubs on first use and
 * then kept in fields. Each show method makes one state visible and hides the others, but the
 * loading overlay can sit on top of visible content. A loading flag and a has-data flag together
 * decide whether the content frame swallows touches. Taps on the error or empty view call onRetry
 * or onEmptyRetry, which subclasses override.
 */
package com.netease.snailread.fragment.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.view.CanControlDispatchEventFrameLayout;

public abstract class BaseViewFragment extends Fragment {

    private boolean autoLoad = true;
    private boolean hasData = true;
    private boolean loading = false;

    protected View rootView;
    protected View contentView;
    private CanControlDispatchEventFrameLayout contentLayout = null;
    private View loadingView = null;
    private View emptyView = null;
    private View errorView = null;

    private View.OnClickListener clickListener = new BaseViewClickListener(this);

    @Override
    @Nullable
    @CallSuper
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated against the container without attaching it, so the container's layout params
        // apply while the fragment manager adds the view itself.
        rootView = inflater.inflate(R.layout.fragment_base_layout, container, false);
        // Inflated with no parent, then given match-parent params below so it fills the
        // base_content frame.
        contentView = inflater.inflate(getLayoutId(), null, false);
        contentLayout = (CanControlDispatchEventFrameLayout) rootView.findViewById(R.id.base_content);
        contentLayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * The cast to the caller's expected type is unchecked, and the lookup needs rootView, so it
     * only works once onCreateView has run.
     */
    public <T extends View> T findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    /**
     * With hideContentView true, the content frame is also set to GONE; with false, the content
     * stays visible under the overlay.
     */
    public void showLoadingView(boolean hideContentView) {
        // Each stub is looked up only once, because inflate replaces it in the hierarchy and a
        // second lookup would not return a ViewStub.
        if (loadingView == null) {
            loadingView = ((ViewStub) rootView.findViewById(R.id.base_activity_loading_view)).inflate();
        }
        loadingView.setVisibility(View.VISIBLE);

        loading = true;
        updateContentVisibility();

        if (contentLayout != null && hideContentView) {
            contentLayout.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        showLoadingView(false);
    }

    public void hideLoading() {
        if (loadingView == null) {
            loadingView = ((ViewStub) rootView.findViewById(R.id.base_activity_loading_view)).inflate();
        }
        loadingView.setVisibility(View.GONE);

        loading = false;
        updateContentVisibility();
    }

    public void showError() {
        showErrorView();
    }

    public void showContent() {
        showContentView();
    }

    public void showEmpty(int iconResId, SpannableString spannableString) {
        showEmptyView(iconResId, spannableString);
    }

    public void showEmptyText(int iconResId, String text) {
        SpannableString spannableString = new SpannableString(text);
        showEmptyView(iconResId, spannableString);
    }

    /**
     * The default retry only shows the loading overlay; the result fragments override it to
     * reissue their search.
     */
    protected void onRetry() {
        showLoading();
    }

    protected void onEmptyRetry() {
        showLoading();
    }

    /**
     * The content frame swallows touches only while shouldShowLoading holds. For example, loading
     * true with hasData true gives false, so touches still reach the content.
     */
    private void updateContentVisibility() {
        if (contentLayout != null) {
            contentLayout.setInterceptTouchEvent(shouldShowLoading());
        }
    }

    private boolean shouldShowLoading() {
        return loading && !hasData;
    }

    private void showErrorView() {
        if (errorView == null) {
            errorView = ((ViewStub) rootView.findViewById(R.id.load_error_view)).inflate();
            errorView.setOnClickListener(clickListener);
        }
        errorView.setVisibility(View.VISIBLE);

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
    }

    private void showContentView() {
        // The error stub is inflated here even if no error was ever shown, so it can be hidden
        // along with the other states.
        if (errorView == null) {
            errorView = ((ViewStub) rootView.findViewById(R.id.load_error_view)).inflate();
            errorView.setOnClickListener(clickListener);
        }
        errorView.setVisibility(View.GONE);

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The icon is applied only when the view is first inflated, so later calls keep that icon
     * whatever iconResId they pass. An iconResId of -1 hides the image.
     */
    private void showEmptyView(int iconResId, SpannableString spannableString) {
        if (emptyView == null) {
            emptyView = ((ViewStub) rootView.findViewById(R.id.load_empty_view)).inflate();
            emptyView.setOnClickListener(clickListener);
            ImageView iv = (ImageView) emptyView.findViewById(R.id.iv_empty_image);
            if (-1 == iconResId) {
                iv.setVisibility(View.GONE);
            } else {
                iv.setImageResource(iconResId);
            }
        }
        TextView tv = (TextView) emptyView.findViewById(R.id.tv_empty_text);
        // Lets clickable spans in the hint text respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // A null or zero-length text hides the text view.
        if (TextUtils.isEmpty(spannableString)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(spannableString);
        }
        emptyView.setVisibility(View.VISIBLE);

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }

        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
    }
}
