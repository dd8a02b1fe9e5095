package com.netease.snailread.view.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Root of the reading screen. While the reading menu is shown, a tap that no child takes (one on
 * the page around the menu bars) closes the menu through the action listener.
 */
public class ReadRelativeLayout extends RelativeLayout {

    public interface OnActionListener {
        boolean isMenuShown();

        void onToggleMenu();
    }

    private OnActionListener actionListener;
    private final int touchSlop;
    private float downX;
    private float downY;

    public ReadRelativeLayout(Context context) {
        this(context, null);
    }

    public ReadRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (actionListener == null || !actionListener.isMenuShown()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    actionListener.onToggleMenu();
                }
                return true;
            default:
                return true;
        }
    }
}
