/*
 * Base activity that wraps every subclass layout in a shared frame with an optional title bar and
 * lazily inflated loading, empty and error overlays. onCreate applies the base theme, inflates the
 * frame and installs it as the real content view; every setContentView overload then ends in one
 * that puts the given view inside the frame's content layout, replacing any earlier child. The
 * show and hide methods switch which of content, loading, empty and error is visible, and while
 * loading is flagged the content layout is told to intercept touch events. Title bar and overlay
 * clicks go through one shared listener that calls overridable hooks.
 */
package com.netease.snailread.activity.base;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.util.StatusBarUtils;
import com.netease.snailread.view.CanControlDispatchEventFrameLayout;

/**
 * 控制基础UI界面
 */

public class ViewBaseActivity extends AppCompatActivity {

    /**
     * Subtracted from the loading state in isLoadingVisible; when true, the content keeps
     * receiving touches while loading is shown.
     */
    private boolean loadingIgnored = false;
    /**
     * Tracks whether the loading overlay was last shown or hidden; it drives touch interception,
     * not visibility.
     */
    private boolean loading = false;
    //base activity的顶层view
    private View rootView = null;
    //内容Layout
    private CanControlDispatchEventFrameLayout contentLayout = null;
    //Loading界面
    private View loadingView = null;
    //空界面
    private View emptyView = null;
    //错误界面
    private View errorView = null;
    //标题
    private View titleBar = null;
    //中间标题
    private TextView titleText = null;
    //中间标题下
    private TextView subTitleText = null;
    //左标题
    private TextView leftText = null;
    //右标题
    private TextView rightText = null;
    protected int defaultTopMargin = 38;
    //点击事件监听
    private View.OnClickListener clickListener = new ViewBaseActivityClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is created with it.
        setTheme(R.style.AppBaseTheme);
        super.onCreate(savedInstanceState);
        // Runs inside onCreate, so rootView exists before BaseActivity2 calls setContentView with
        // the subclass layout.
        initBaseLayout();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflating with a null parent drops the layout root's XML layout params; the next
        // overload replaces them with MATCH_PARENT on both axes.
        setContentView(getLayoutInflater().inflate(layoutResID, null, false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The content container is looked up on first use; rootView must already be set by
        // initBaseLayout.
        if (contentLayout == null) {
            contentLayout = (CanControlDispatchEventFrameLayout) rootView
                    .findViewById(R.id.base_content);
        }
        // Clearing first means calling setContentView again swaps the content instead of stacking
        // views.
        if (contentLayout.getChildCount() != 0) {
            contentLayout.removeAllViews();
        }
        view.setLayoutParams(params);
        contentLayout.addView(view);
        // Tint is reapplied after every content change.
        applyWindowTint();
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set after finish: the previous screen stays still while this one plays
        // getExitAnim.
        overridePendingTransition(
                R.anim.base_stay_orig,
                getExitAnim());
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The new screen plays getEnterAnim while this one stays still; subclasses change both by
        // overriding the anim getters.
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(
                getEnterAnim(),
                R.anim.base_stay_orig);
    }

    /**
     * The title bar setters use views bound in bindTitleBar, so they need hasTitleBar to return
     * true; only setTitleBarColor checks for a missing bar.
     */
    public void setLeftDrawable(Drawable drawable) {
        leftText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setRightTextRes(int stringRes) {
        setRightText(getString(stringRes));
    }

    public void setRightEnabled(boolean enabled) {
        rightText.setEnabled(enabled);
    }

    public void setRightTextColorRes(@ColorRes int colorRes) {
        rightText.setTextColor(getResources().getColor(colorRes));
    }

    /**
     * Takes an already resolved color value, not a resource id.
     */
    public void setRightTextColor(@ColorInt int colorRes) {
        rightText.setTextColor(colorRes);
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    public void setTitleRes(int stringRes) {
        setTitleBarText(getString(stringRes));
    }

    public void setTitleBarText(String title) {
        titleText.setText(title);
    }

    /**
     * The CharSequence overload keeps any spans or styling in the text.
     */
    public void setTitleBarText(CharSequence title) {
        titleText.setText(title);
    }

    public void setTitleBarColor(@ColorInt int color) {
        if (titleBar != null) {
            titleBar.setBackgroundColor(color);
        }
    }

    public void setLeftVisible(boolean visibility) {
        leftText.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setRightVisible(boolean visibility) {
        rightText.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void showErrorPage() {
        showErrorView();
    }

    public void hideErrorPage() {
        hideErrorView();
    }

    public void showEmptyView(int imageResId, String warmMessage) {
        showEmptyViewInternal(imageResId, warmMessage);
    }

    public View getEmptyLayout(@LayoutRes int layoutResId){
        return inflateEmptyLayout(layoutResId);
    }

    public void showContentPage() {
        showContent();
    }

    public void showLoadingPage() {
        showLoading(false);
    }

    /**
     * With clear true the content layout is also hidden; with false it stays visible under the
     * overlay but receives no touches while loading is flagged.
     */
    public void showLoading(boolean clear) {
        if (loadingView == null) {
            // Inflated on first use; the reference is kept because a ViewStub can only be inflated
            // once.
            loadingView = ((ViewStub) rootView.findViewById(R.id.base_activity_loading_view)).inflate();
        }
        loadingView.setVisibility(View.VISIBLE);
        loading = true;
        updateContentLayout();
        if (contentLayout != null && clear) {
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the stub even if loading was never shown, so loadingView is non-null afterwards; it
     * does not make the content visible again.
     */
    public void hideLoading() {
        if (loadingView == null) {
            loadingView = ((ViewStub) rootView.findViewById(R.id.base_activity_loading_view)).inflate();
        }
        loadingView.setVisibility(View.GONE);
        loading = false;
        updateContentLayout();
    }

    protected void onLeftClick() {
        finish();
    }

    protected void onRightClick() {
        finish();
    }

    protected void onTitleClick() {

    }

    protected void onSubTitleClick() {

    }

    /**
     * The default error and empty clicks only show the loading overlay; they request nothing.
     */
    protected void onErrorClick() {
        showLoadingPage();
    }

    protected void onEmptyClick() {
        showLoadingPage();
    }

    protected void applyWindowTint() {
        StatusBarUtils.applyTint(this);
    }

    protected int getEnterAnim() {
        return R.anim.base_slide_right_in;
    }

    protected int getExitAnim() {
        return R.anim.base_slide_right_out;
    }

    /**
     * Read once during onCreate; returning false leaves the title bar stub uninflated and all
     * title views null.
     */
    protected boolean hasTitleBar() {
        return true;
    }

    private View inflateBaseLayout() {
        //inflate  activity的父页面
        return getLayoutInflater().inflate(R.layout.activity_view_base, null, false);
    }

    /**
     * All four title views share one listener, which routes by view id to the matching hook.
     */
    private void bindTitleBar() {
        titleText = (TextView) titleBar.findViewById(R.id.tv_title);
        subTitleText = (TextView) titleBar.findViewById(R.id.tv_title_below);
        leftText = (TextView) titleBar.findViewById(R.id.tv_left);
        rightText = (TextView) titleBar.findViewById(R.id.tv_right);
        titleText.setOnClickListener(clickListener);
        subTitleText.setOnClickListener(clickListener);
        leftText.setOnClickListener(clickListener);
        rightText.setOnClickListener(clickListener);
    }

    /**
     * super.setContentView installs the frame itself; this class's own override is kept for
     * subclass content.
     */
    private void initBaseLayout() {
        //父布局
        rootView = inflateBaseLayout();
        super.setContentView(rootView);
        //显示title
        if (hasTitleBar()) {
            titleBar = ((ViewStub) rootView.findViewById(R.id.base_title_bar)).inflate();
            bindTitleBar();
        }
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

    /**
     * Inflates the error stub even if it was never shown, then hides all overlays and shows
     * content; the loading flag is left as it was, so any touch interception set by showLoading
     * stays in effect.
     */
    private void hideErrorView() {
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
     * Builds a detached empty view and leaves the emptyView field untouched; -1 for either
     * resource hides that part, and margin becomes the text's top margin, which assumes the text
     * sits in a RelativeLayout.
     */
    protected View createEmptyView(@DrawableRes int drawableRes, @StringRes int stringRes, int margin) {
        View emptyView = LayoutInflater.from(this).inflate(R.layout.load_empty, null);
        ImageView icon = (ImageView) emptyView.findViewById(R.id.iv_empty_image);
        if (-1 == drawableRes) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(drawableRes);
        }
        TextView textView = (TextView) emptyView.findViewById(R.id.tv_empty_text);
        if (-1 == stringRes) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(getString(stringRes));
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        lp.topMargin = margin;
        textView.setLayoutParams(lp);
        return emptyView;
    }

    /**
     * Image and text are set only when the stub is first inflated; a later call only re-shows it,
     * so (R.drawable.a, "x") followed by (-1, "y") still displays a and "x".
     */
    private void showEmptyViewInternal(int imageResId, String warmMessage) {
        if (emptyView == null) {
            emptyView = ((ViewStub) rootView.findViewById(R.id.load_empty_view)).inflate();
            emptyView.setOnClickListener(clickListener);
            ImageView icon = (ImageView) emptyView.findViewById(R.id.iv_empty_image);
            if (-1 == imageResId) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setImageResource(imageResId);
            }
            TextView tv = (TextView) emptyView.findViewById(R.id.tv_empty_text);
            if (TextUtils.isEmpty(warmMessage)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(warmMessage);
            }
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

    /**
     * The custom layout takes effect only if the empty stub has not been inflated yet; after
     * showEmptyView or showContent has run, the argument is ignored and the existing view is
     * returned.
     */
    private View inflateEmptyLayout(@LayoutRes int layoutResId){
        if (emptyView == null) {
            ViewStub emptyLayout = ((ViewStub) rootView.findViewById(R.id.load_empty_view));
            emptyLayout.setLayoutResource(layoutResId);
            emptyView = emptyLayout.inflate();
            emptyView.setOnClickListener(clickListener);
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
        return emptyView;
    }

    /**
     * The empty stub is inflated here only so it can be hidden, which also fixes its layout so a
     * later getEmptyLayout cannot swap it.
     */
    private void showContent() {
        if (emptyView == null) {
            emptyView = ((ViewStub) rootView.findViewById(R.id.load_empty_view)).inflate();
            emptyView.setOnClickListener(clickListener);
        }
        emptyView.setVisibility(View.GONE);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // Showing content clears the loading flag so the content layout stops intercepting
        // touches.
        loading = false;
        updateContentLayout();
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    protected boolean isLoadingVisible() {
        return loading && !loadingIgnored;
    }

    /**
     * Keeps the content layout's touch interception in sync with the loading state; it must run
     * after each change to loading.
     */
    private void updateContentLayout() {
        if (contentLayout != null) {
            contentLayout.setInterceptEvent(isLoadingVisible());
        }
    }
}
