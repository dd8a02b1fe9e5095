package com.netease.snailread.pageindicator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.snailread.R;

/**
 * One tab of TabPageIndicator, inflated from tab_view_layout: an icon, a title, a new-message dot
 * and a badge with a count.
 */
public class TabView extends LinearLayout {

    private int index;
    private ImageView iconView;
    private TextView titleView;
    private ImageView newFlagView;
    private TextView newCountView;

    public TabView(Context context) {
        super(context);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.tab_icon);
        titleView = (TextView) findViewById(R.id.tab_title);
        newFlagView = (ImageView) findViewById(R.id.tab_new_flag);
        newCountView = (TextView) findViewById(R.id.tab_new_count);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleTextColorId(int colorId) {
        titleView.setTextColor(getResources().getColorStateList(colorId));
    }

    public void setTitleTextSize(int size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setIconVisibility(int visibility) {
        iconView.setVisibility(visibility);
    }

    public void setIconResousId(int resId) {
        iconView.setImageResource(resId);
    }

    /**
     * Shows or hides the new-message mark; hiding it hides the count badge too.
     */
    public void setNewMessageFlage(boolean visible) {
        newFlagView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            newCountView.setVisibility(View.GONE);
        }
    }

    public void setNewIcon(Drawable drawable) {
        if (drawable != null) {
            newFlagView.setImageDrawable(drawable);
        }
    }

    public void setNewCount(int count) {
        newCountView.setText(String.valueOf(count));
        newCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void setNewCountTextColor(int color) {
        newCountView.setTextColor(color);
    }

    public void setNewCountTextSize(int size) {
        newCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTabViewBg(int resId) {
        setBackgroundResource(resId);
    }

    public void setTabPadding(int padding) {
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }
}
