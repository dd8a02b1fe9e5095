/*
 * Base for popups built from a content layout placed inside a full-size FrameLayout container.
 * Subclasses supply the layout, receive the inflated view in onContentInflated and choose an
 * animation style. initView must run before showInternal, because the window wraps menuContainer.
 * Each showInternal call creates a new PopupWindow, shows it anchored or at a gravity position and
 * dims the screen behind it; the dismiss listener later notifies the caller and removes the dim
 * layer.
 */
package com.netease.snailread.view;

import android.content.Context;
import android.graphics.Color;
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
 * 根据内容构建Popup
 * <p/>
 * 在FrameLayout容器里加入内容View提供显示
 * <p/>
 * 可提供点击透明区自动消失
 */
public abstract class PopupBase implements View.OnClickListener {
    protected Context context;
    protected PopupWindow popupWindow;
    protected FrameLayout menuContainer = null;
    protected int gravity;
    protected int contentLayoutId;
    protected PopupMenu.OnPopupDismissListener dismissListener;
    /**
     * When true, dismissal skips the caller's listener but still removes the dim layer.
     */
    protected boolean suppressDismissListener;

    // 遮罩View，添加到根FrameLayout里面
    protected View dimView;

    public PopupBase(Context context, int contentLayoutId, int gravity) {
        this.context = context;
        this.contentLayoutId = contentLayoutId;
        this.gravity = gravity;
    }

    public void setOnDissmissListener(PopupMenu.OnPopupDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    protected void initView() {
        menuContainer = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.ppw_menu_base, null);
        // A tap that no child view consumes reaches the container and dismisses the popup.
        menuContainer.setOnClickListener(new PopupBaseClickListener(this));

        // A layout id of 0 leaves the container empty, and onContentInflated is not called.
        if (contentLayoutId != 0) {
            View content = LayoutInflater.from(context).inflate(contentLayoutId, null);
            if (content != null) {
                menuContainer.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                onContentInflated(content);
            }
        }

    }

    public void show(View parent, int width, int parentHeight, int anchorTopOffset) {
        showInternal(parent, width, parentHeight, anchorTopOffset, false);
    }

    /**
     * @param parent          anchor 所在的view
     * @param width           popup 的宽度
     * @param parentHeight    anchor 所在的view的height
     * @param anchorTopOffset 显示时的纵向偏移，popup 高度为 parentHeight 减去该值
     * @param asPanel         为true时以下拉方式显示
     */
    void showInternal(View parent, int width, int parentHeight, int anchorTopOffset, boolean asPanel) {
        // Popup height is parentHeight minus anchorTopOffset, for example 1920 - 200 = 1720 px.
        popupWindow = new PopupWindow(menuContainer, width, parentHeight - anchorTopOffset);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupBaseDismissListener(this, parent));

        // Only a positive style id is applied; 0 or less keeps the window's default animation.
        int style = getAnimationStyle();
        if (style > 0) {
            popupWindow.setAnimationStyle(style);
        }

        // Panel mode drops the popup below parent, shifted down by anchorTopOffset; otherwise the
        // popup is placed with the stored gravity at that vertical offset.
        if (asPanel) {
            popupWindow.showAsDropDown(parent, 0, anchorTopOffset);
        } else {
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(parent, gravity, 0, anchorTopOffset);
        }

        View rootView = parent.getRootView();
        // With a FrameLayout root, a full-size dim view is laid over it and faded in over 300 ms;
        // otherwise the container itself gets the colour. Panel mode uses black at alpha 1 of 255,
        // which is almost invisible, and the normal mode uses black at alpha 153 of 255.
        if (rootView != null && rootView instanceof FrameLayout) {
            FrameLayout rootViewGroup = (FrameLayout) parent.getRootView();
            dimView = new View(context);
            rootViewGroup.addView(dimView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dimView.setBackgroundColor(asPanel ? 0x01000000 : Color.argb(0x99, 0, 0, 0));

            Animation anim = new AlphaAnimation(0f, 1f);
            anim.setDuration(300L);
            dimView.startAnimation(anim);
        } else {
            menuContainer.setBackgroundColor(asPanel ? 0x01000000 : Color.argb(0x99, 0, 0, 0));
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

    }

    protected abstract void onContentInflated(View content);

    protected abstract int getAnimationStyle();
}
