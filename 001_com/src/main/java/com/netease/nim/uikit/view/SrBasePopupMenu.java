/*
 * Builds a popup menu from a shared base frame plus an optional subclass layout, and shows it in a
 * PopupWindow that either drops below an anchor or sits at a gravity position, with the screen
 * dimmed behind it. The constructor inflates the views once through initView, which hands the
 * custom layout to the subclass's initCustomView. Each show call wraps the same mViewMain in a new
 * PopupWindow. While the menu is up, a full-size dim view sits in the anchor's root FrameLayout
 * and is removed on dismiss. A tap on the base frame closes the menu unless noDismissWhenClickPpw
 * has removed that listener.
 */
package com.netease.nim.uikit.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.netease.snailread.R;

/**
 * 弹出菜单
 */
public abstract class SrBasePopupMenu implements View.OnClickListener {

    protected Context mContext;
    protected int mResIdLayout;
    protected int mGravityType;

    protected PopupWindow mSharePopWindow;
    protected FrameLayout mViewMain = null;
    protected View mViewBg;

    OnDismissListener mOnDismissListener;

    /**
     * initView runs inside this constructor, so a subclass's initCustomView is called before the
     * subclass's own field initializers and constructor body have run, and must not rely on them.
     */
    public SrBasePopupMenu(Context context, int resIdLayout, int gravityType) {
        mContext = context;
        mResIdLayout = resIdLayout;
        mGravityType = gravityType;
        initView();
    }

    public void setOnDissmissListener(final OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    protected void initView() {
        mViewMain = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.ppw_menu_base, null);
        mViewMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSharePopWindow != null) {
                    mSharePopWindow.dismiss();
                }
            }
        });

        // A layout id of 0 means no custom content, and the menu is then only the empty base
        // frame.
        if (mResIdLayout != 0) {
            View view = LayoutInflater.from(mContext).inflate(mResIdLayout, null);
            if (view != null) {
                mViewMain.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                initCustomView(view);
            }
        }
    }

    /**
     * 自定义布局内部逻辑，比如事件响应
     */
    protected abstract void initCustomView(View view);

    /**
     * 设置出现动画，返回值不大于0时不设置
     */
    protected abstract int getMenuAnimationStyle();

    public void showMenu(final View view, final int width, final int height, final int offset) {
        show(view, width, height, offset, false);
    }

    public void showAsDropDown(final View view, final int width, final int height, final int offset) {
        show(view, width, height, offset, true);
    }

    void show(final View view, final int width, final int height, final int offset, final boolean isDropDown) {
        // The window height is height minus offset, e.g. 1000 and 120 give 880, matching the
        // offset by which the window is shifted down when shown.
        mSharePopWindow = new PopupWindow(mViewMain, width, height - offset);
        // A non-null background is what lets a PopupWindow react to outside touches and the back
        // key on older platform versions.
        mSharePopWindow.setBackgroundDrawable(new BitmapDrawable());
        mSharePopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置是否允许点击popupwindow范围外时关闭popupwindow
        mSharePopWindow.setFocusable(true);
        mSharePopWindow.update();

        // A new listener is installed on each show because it captures that call's anchor view. It
        // notifies the caller first, then removes the dim view from that anchor's root.
        mSharePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
                View v = view.getRootView();
                if (v != null && v instanceof FrameLayout) {
                    ((FrameLayout) view.getRootView()).removeView(mViewBg);
                }
            }
        });

        // Only positive style ids are applied; 0 or a negative value keeps the window's default
        // animation.
        int anim = getMenuAnimationStyle();
        if (anim > 0) {
            mSharePopWindow.setAnimationStyle(anim);
        }

        if (isDropDown) {
            mSharePopWindow.showAsDropDown(view, 0, offset);
        } else {
            mSharePopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mSharePopWindow.showAtLocation(view, mGravityType, 0, offset);
        }
        // The dim layer is added to the activity's root view after the window is shown and fades
        // in over 300 ms. Drop-down menus get a nearly transparent 0x01 alpha layer, other menus a
        // 0x99 dark layer.
        View v = view.getRootView();
        if (v != null && v instanceof FrameLayout) {
            FrameLayout rootView = (FrameLayout) view.getRootView();

            mViewBg = new View(mContext);
            rootView.addView(mViewBg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mViewBg.setBackgroundColor(isDropDown ? 0x01000000 : 0x99000000);

            Animation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300L);
            mViewBg.startAnimation(fadeIn);
        } else {
            // When the root is not a FrameLayout, the tint is painted on the popup's own base
            // frame instead, so it covers only the window area.
            mViewMain.setBackgroundColor(isDropDown ? 0x01000000 : 0x99000000);
        }
    }

    public void close() {
        if (null != mSharePopWindow) {
            mSharePopWindow.dismiss();
        }
    }

    /**
     * Returns false before the first show, while no window exists yet.
     */
    public boolean isShowing() {
        return null != mSharePopWindow ? mSharePopWindow.isShowing() : false;
    }

    /**
     * Clearing the listener and clickability stops taps on the base frame from dismissing the
     * menu. It has effect only after construction, because initView installs that listener.
     */
    public void noDismissWhenClickPpw() {
        mViewMain.setOnClickListener(null);
        mViewMain.setClickable(false);
    }

    /**
     * Does nothing here; subclasses that register this object as a click listener override it.
     */
    @Override
    public void onClick(View v) {

    }

    public interface OnDismissListener {

        void onDismiss();

    }

}
