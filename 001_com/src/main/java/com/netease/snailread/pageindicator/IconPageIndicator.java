/*
 * Shows a row of equal-width dot views kept in step with a ViewPager. setViewPager moves this
 * view's listener registration from any earlier pager to the new one, then builds one dot per
 * adapter page. Each selection from the pager goes through setCurrentItem, which marks only the
 * matching dot, and is then passed on to the optional listener. Scroll callbacks are only passed
 * on. Each dot carries its index as a tag and has an IconPageClickListener bound to this
 * indicator. setCurrentItem throws until a pager is bound.
 */
package com.netease.snailread.pageindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.snailread.R;

/**
 * 和ViewPager组合使用的指示器，和ViewPager联动， Indicator表示，用小圆点表示位置，类似的还可以有头条指示器
 */
public class IconPageIndicator extends LinearLayout implements PageIndicator {
    /**
     * Always this view itself, so the dots are direct children of the indicator.
     */
    private final LinearLayout iconContainer;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * Last selected page, kept across rebuilds and clamped when the page count shrinks.
     */
    private int currentIndex;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        iconContainer = this;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * 页面切换时更新当前选中的tag位置
     */
    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing, so this listener is never added to it twice.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        // A pager without an adapter is rejected, since buildTabs needs its page count.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        buildTabs();
    }

    public void buildTabs() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        iconContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();

        // The weight passed here is overwritten below. Width 0 with weight 1 gives every dot an
        // equal share of the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, -1.0f);
        lp.width = 0;
        lp.weight = 1;
        lp.gravity = Gravity.FILL_VERTICAL;

        for (int index = 0; index < count; index++) {
            View view = new View(getContext());
            view.setBackgroundResource(R.drawable.desk_indicator_item);
            view.setTag(Integer.valueOf(index));
            view.setOnClickListener(new IconPageClickListener(this));
            iconContainer.addView(view, lp);
        }

        // Example: currentIndex 5 with a new count of 3 becomes 2, and with a count of 0 it
        // becomes 0.
        if (currentIndex >= count) {
            currentIndex = Math.max(count - 1, 0);
        }
        // Re-selects the remembered dot and also moves the pager to that page.
        setCurrentItem(currentIndex);
        requestLayout();
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        currentIndex = item;
        viewPager.setCurrentItem(item);

        int tabCount = iconContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = iconContainer.getChildAt(i);
            // Exactly one dot is selected when item is in range. An out-of-range item leaves none
            // selected.
            boolean isSelected = (i == item);
            child.setSelected(isSelected);
        }
    }

}
