/*
 * Popup base that places a content layout inside a full-size FrameLayout container, builds that
 * view in its constructor and wraps showing and dismissing in try blocks. Subclasses provide the
 * content layout and the animation style. show places the window at the stored gravity, while
 * showAsDropDown hangs it below the anchor. Dimming can be turned off with noDim, and the dismiss
 * listener removes the dim view and notifies the caller.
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
public abstract class PopupMenu implements View.OnClickListener, BasePopupMenu, OptionPopupWindow, ImageMenuPopup {

    /**
     * Callback fired after the popup window closes; PopupBase uses it as well.
     */
    public interface OnPopupDismissListener {
        void onDismiss();
    }

    protected Context context;
    protected PopupWindow popupWindow;
    protected FrameLayout menuContainer = null;
    protected int contentLayoutId;
    protected int gravity;
    OnPopupDismissListener dismissListener;
    /**
     * When true, no dim layer is added and the container background is left unchanged.
     */
    protected boolean noDim = false;
    protected View dimView;

    public PopupMenu(Context context, int contentLayoutId, int gravity) {
        this.context = context;
        this.contentLayoutId = contentLayoutId;
        this.gravity = gravity;
        // initView runs inside the constructor, so onContentInflated is called before any subclass
        // field initializers or constructor bodies have run.
        initView();
    }

    public void setOnDissmissListener(OnPopupDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    protected void initView() {
        menuContainer = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.ppw_menu_base, null);
        menuContainer.setOnClickListener(new PopupMenuClickListener(this));

        // A layout id of 0 leaves the container empty and skips onContentInflated.
        if (contentLayoutId != 0) {
            View content = LayoutInflater.from(context).inflate(contentLayoutId, null);
            if (content != null) {
                menuContainer.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                onContentInflated(content);
            }
        }

    }

    public void show(View anchor, int popupWidth, int anchorHeight, int maxHeight) {
        showInternal(anchor, popupWidth, anchorHeight, maxHeight, false);
    }

    public void showAsDropDown(View anchor, int popupWidth, int anchorHeight, int maxHeight) {
        showInternal(anchor, popupWidth, anchorHeight, maxHeight, true);
    }

    /**
     * @param anchor       anchor 所在的view
     * @param popupWidth   popup 的宽度
     * @param anchorHeight anchor 所在的view的height
     * @param maxHeight    显示时的纵向偏移，popup 高度为 anchorHeight 减去该值
     * @param asPanel      为true时以下拉方式显示
     */
    protected void showInternal(View anchor, final int popupWidth, int anchorHeight, int maxHeight, final boolean asPanel) {
        // Any exception while building or showing the window is caught and dropped, so the caller
        // gets no error and may be left with no window shown.
        try {
            // Height is anchorHeight minus maxHeight, which also serves as the vertical offset:
            // 1920 and 150 give a 1770 px popup shown 150 px down.
            popupWindow = new PopupWindow(menuContainer, popupWidth, anchorHeight - maxHeight);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setFocusable(true);
            popupWindow.update();
            popupWindow.setOnDismissListener(new PopupMenuDismissListener(this, anchor));

            int style = getAnimationStyle();
            // Only a positive style id is applied.
            if (style > 0) {
                popupWindow.setAnimationStyle(style);
            }

            if (asPanel) {
                popupWindow.showAsDropDown(anchor, 0, maxHeight);
            } else {
                popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                popupWindow.showAtLocation(anchor, gravity, 0, maxHeight);
            }

            if (!noDim) {
                View rootView = anchor.getRootView();
                // A FrameLayout root gets a full-size dim view faded in over 300 ms; otherwise the
                // container itself is tinted. Drop-down mode uses black at alpha 1 of 255, and the
                // normal mode uses black at alpha 153 of 255.
                if (rootView != null && rootView instanceof FrameLayout) {
                    FrameLayout rootViewGroup = (FrameLayout) anchor.getRootView();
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
        } catch (Exception e) {

        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            // Exceptions from dismissing are swallowed as well.
            try {
                popupWindow.dismiss();
            } catch (Exception e) {

            }
        }
    }

    public boolean isShowing() {
        // False before the first show, since no window exists yet.
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }

        return false;
    }

    @Override
    public void onClick(View v) {

    }

    protected abstract void onContentInflated(View content);

    protected abstract int getAnimationStyle();
}
