/*
 * Shows a row of titled tabs bound to a ViewPager. The constructor reads tab size, text sizes and
 * style from styled attributes. Style 0 uses rounded backgrounds with margined, vertically centred
 * tabs, and any other value uses underline backgrounds. setViewPager registers this view with the
 * pager and builds one tab per adapter page, titled from getPageTitle. Page selection and
 * setCurrentItem give the chosen tab selectedTextSize and the selected state. setBadgeCount shows
 * or hides a counter in one tab. tabContainer is set by updateBackground during construction, and
 * setCurrentItem needs a bound pager.
 */
package com.netease.snailread.pageindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.util.JsonUtils;

/**
 * 圆角Tab指示器，和ViewPager结合使用，支持通过属性设置宽度，高度，正常文字大小，选中时文字大小
 */
public class RoundTabPageIndicator extends LinearLayout implements PageIndicator {
    private int currentIndex;
    private ViewPager.OnPageChangeListener pageListener;

    private int tabWidth = 0;

    private int tabHeight = 0;

    /**
     * Passed to setTextSize as pixels. The initial 12 stays only if attribute reading throws
     * before this field is assigned.
     */
    private int normalTextSize = 12;

    private int selectedTextSize = 12;

    /**
     * 0 picks the rounded default look, and every other value picks the underline look.
     */
    private int indicatorStyle = 0;

    ViewPager viewPager;
    /**
     * Assigned in updateBackground. An override of updateBackground that leaves it null breaks
     * buildTabs, setBadgeCount and setCurrentItem.
     */
    protected LinearLayout tabContainer;

    /**
     * One listener is shared by all tabs, and each tab's tag holds its page index.
     */
    private final View.OnClickListener tabClickListener = new RoundTabClickListener(this);

    public RoundTabPageIndicator(Context context) {
        this(context, null, 0);
    }

    public RoundTabPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Defaults are 88dp by 30dp and 12sp. If reading the styled attributes fails, the field
     * initial values stay in place.
     */
    public RoundTabPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundTabPageIndicator, defStyle, 0);
            int defaultWidth = JsonUtils.dpToPx(context, 88.0f);
            int defaultHeight = JsonUtils.dpToPx(context, 30.0f);
            int defaultTextSize = JsonUtils.spToPx(context, 12.0f);
            tabWidth = typedArray.getDimensionPixelSize(R.styleable.RoundTabPageIndicator_rtpi_tabWidth, defaultWidth);
            tabHeight = typedArray.getDimensionPixelSize(R.styleable.RoundTabPageIndicator_rtpi_tabHeight, defaultHeight);
            normalTextSize = typedArray.getDimensionPixelSize(R.styleable.RoundTabPageIndicator_rtpi_normalTextSize, defaultTextSize);
            selectedTextSize = typedArray.getDimensionPixelSize(R.styleable.RoundTabPageIndicator_rtpi_selectedTextSize, defaultTextSize);
            // Read as an integer, defaulting to the rounded style.
            indicatorStyle = typedArray.getInteger(R.styleable.RoundTabPageIndicator_rtpi_indicatorStyle, 0);
        } catch (Exception e) {
            // do nothing
        } finally {
            typedArray.recycle();
        }

        // Runs after the attributes are read so that indicatorStyle picks the background. It also
        // sets tabContainer, which later tab code relies on.
        updateBackground();
    }

    protected void updateBackground() {
        tabContainer = this;
        if (indicatorStyle == 0) {
            tabContainer.setBackgroundResource(R.drawable.round_tab_background_default);
        } else {
            tabContainer.setBackgroundResource(R.drawable.round_tab_background_underline);
        }
    }

    /**
     * 设置气泡数量，数量不大于0时隐藏.
     */
    public void setBadgeCount(int page, int count) {
        // Example: with 3 tabs, page 3 or page -1 is ignored.
        int tabCount = tabContainer.getChildCount();
        if (page < 0 || page >= tabCount) {
            return;
        }

        final View child = tabContainer.getChildAt(page);
        TextView countView = (TextView) child.findViewById(R.id.tv_counter);
        // Positive counts are formatted and shown. Zero or negative resets the text to "0" and
        // removes the counter from layout.
        if (count > 0) {
            countView.setText(JsonUtils.formatCount(count));
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setText("0");
            countView.setVisibility(View.GONE);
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
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing, which avoids a duplicate listener.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        // Checked so that buildTabs can read the page count and titles.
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

        // Old tabs are cleared so that rebuilding does not duplicate them.
        if (tabContainer != null && tabContainer.getChildCount() > 0) {
            tabContainer.removeAllViewsInLayout();
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int index = 0; index < count; index++) {
            // Inflated without a parent, so lp below decides the tab's size in the row.
            View view = inflater.inflate(R.layout.round_tab_item, null);
            View container = view.findViewById(R.id.rl_item);
            // Every tab gets a fixed size of tabWidth by tabHeight pixels. Only style 0 adds the
            // 1.5dp margin and vertical centring.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tabWidth, tabHeight);
            if (indicatorStyle == 0) {
                container.setBackgroundResource(R.drawable.round_tab_item_background_default);
                int margin = JsonUtils.dpToPx(getContext(), 1.5f);
                lp.setMargins(margin, margin, margin, margin);
                lp.gravity = Gravity.CENTER_VERTICAL;
            } else {
                container.setBackgroundResource(R.drawable.round_tab_item_background_underline);
            }

            TextView titleView = (TextView) view.findViewById(R.id.tv_content);
            titleView.setText(adapter.getPageTitle(index));
            // The tag holds the Integer page index for the shared click listener.
            view.setTag(index);
            view.setOnClickListener(tabClickListener);
            tabContainer.addView(view, lp);
        }
        // Re-applies the remembered selection, which also moves the pager to that page.
        setCurrentItem(currentIndex);
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        currentIndex = item;
        viewPager.setCurrentItem(item);

        int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = tabContainer.getChildAt(i);
            boolean isSelected = (i == item);
            TextView tv = (TextView) child.findViewById(R.id.tv_content);
            if (isSelected && indicatorStyle == 1) {
            }
            // The sizes are already pixels, so COMPLEX_UNIT_PX stops a second scaling. For
            // example, with selectedTextSize 36 and normalTextSize 24, only tab item shows 36px
            // text.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, isSelected ? selectedTextSize : normalTextSize);
            child.setSelected(isSelected);
        }
    }
}
