/*
 * Banner that pages through images given as LabelProvider items in a ViewPager, with a row of dot
 * indicators. With more than one item, the adapter reports Integer.MAX_VALUE pages and maps each
 * position to an item by modulo, so swiping seems endless both ways. Auto-scroll is one delayed
 * message posted to a handler built around this view. setData, attaching to a window, and the idle
 * state after a user drag each re-post it. A new drag, detaching, and the start of setData remove
 * it. onPageSelected keeps the indicator dots in step with the current item.
 */
package com.netease.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.snailread.R;
import com.netease.snailread.url.ImageUrlHelper;

import java.util.List;

public class NeBannerView extends FrameLayout implements ViewPager.OnPageChangeListener {
    private Context context = null;
    ViewPager viewPager = null;
    private ViewGroup indicatorLayout = null;
    private PagerAdapter adapter = null;
    private List<LabelProvider> data = null;
    OnPageClickListener pageClickListener = null;
    /**
     * Last size reported to onSizeChanged, -1 until the first layout; passed to each page image.
     */
    private int width = -1;
    private int height = -1;

    /**
     * True from the start of a user drag until the next idle state, so only an idle reached after
     * a drag restarts auto-scroll.
     */
    boolean scrolling = false;
    /**
     * Indicator index currently marked selected, kept so the next selection can unmark it; -1
     * before any page is selected.
     */
    int selectedIndex = -1;

    private Handler handler = new NeBannerAutoScrollHandler(this);

    public NeBannerView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public NeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public NeBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void setData(List<LabelProvider> data) {
        stopAutoScroll();

        this.data = data;
        // A single item gets no indicator row, since there is nothing to page to.
        if(this.data != null && this.data.size() > 1) {
            indicatorLayout.setVisibility(VISIBLE);
        } else {
            indicatorLayout.setVisibility(GONE);
        }

        // The adapter reads the data field live, so it is made once and reused.
        if(adapter == null) {
            adapter = new BannerAdapter();
        }

        updateIndicators();

        // The position set next, size times 100, is a multiple of the size, so it lands on item 0
        // with room to swipe backward. For example, 3 items start at 300, and 300 % 3 = 0.
        viewPager.setAdapter(adapter);

        // 初始化选中第一项
        viewPager.setCurrentItem(this.data.size() * 100);

        startAutoScroll();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.ne_banner_layout, this);

        viewPager = (ViewPager) findViewById(R.id.viewpager_banner);
        indicatorLayout = (ViewGroup) findViewById(R.id.layout_indicator);

        viewPager.addOnPageChangeListener(this);
    }

    private void updateIndicators() {
        // Rebuilds one dot per item; the first dot starts selected and later dots are spaced by a
        // left margin. A null or empty list only hides the row.
        if(data != null && data.size() != 0) {
            indicatorLayout.removeAllViews();

            for (int i = 0; i < data.size(); i ++ ) {
                ImageView ivIndicator = new ImageView(context);
                ivIndicator.setImageResource(R.drawable.banner_indicator_dot);

                int layoutWidth = getResources().getDimensionPixelSize(R.dimen.banner_indicator_width);
                int layoutHeight = getResources().getDimensionPixelSize(R.dimen.banner_indicator_height);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);

                if (i > 0) {
                    params.leftMargin = getResources().getDimensionPixelSize(R.dimen.banner_indicator_interval);
                    ivIndicator.setSelected(false);
                } else {
                    ivIndicator.setSelected(true);
                }

                ivIndicator.setLayoutParams(params);
                indicatorLayout.addView(ivIndicator);
            }
        } else {
            indicatorLayout.setVisibility(GONE);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.width = w;
        this.height = h;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // Settling is ignored, so an idle state reached without a drag, as after a
                // programmatic page change, does not restart the timer.
                if (scrolling) {
                    scrolling = false;
                    startAutoScroll();
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                stopAutoScroll();
                scrolling = true;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:

                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    @Override
    public void onPageSelected(int position) {
        if(data == null || data.size() == 0) {
            return;
        }

        //重新选中容器
        position %= data.size();

        // The pager position was reduced by modulo to an indicator index; for example, 301 with 3
        // items gives 2. The old dot is unmarked and the new one marked, each only if that index
        // exists among the dots.
        if (selectedIndex >= 0 && selectedIndex < indicatorLayout.getChildCount()) {
            View preSelected = indicatorLayout.getChildAt(selectedIndex);
            if (preSelected != null) {
                preSelected.setSelected(false);
            }
        }

        if (position >= 0 && position < indicatorLayout.getChildCount()) {
            View selectedView = indicatorLayout.getChildAt(position);
            if (selectedView != null) {
                selectedView.setSelected(true);
            }
        }

        selectedIndex = position;
    }

    /**
     * Removing any pending message first means repeated calls leave one pending message, due 3000
     * ms after the latest call.
     */
    final void startAutoScroll() {
        handler.removeMessages(112);
        Message msg = Message.obtain();
        msg.what = 112;
        handler.sendMessageDelayed(msg, 3000);
    }

    private void stopAutoScroll() {
        handler.removeMessages(112);
    }

    public void setOnPageClickedListener(OnPageClickListener listener) {
        this.pageClickListener = listener;
    }

    // Adapter实现类
    class BannerAdapter extends PagerAdapter {
        final NeBannerView owner = NeBannerView.this;

        @Override
        public int getCount() {
            if(data == null) {
                return 0;
            }
            int count = data.size();
            // Zero or one item gives a plain count, so a single image does not loop; more items
            // give Integer.MAX_VALUE for the endless effect.
            if (count == 0 || count == 1) {
                return count;
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return o == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            if(data == null || data.size() == 0) {
                return null;
            }

            // Maps the virtual position to a real item; for example, position 301 of 3 items is
            // item 2. The click listener receives this real index.
            final int realPos = position % data.size();
            final LabelProvider provider = data.get(realPos);

            UrlImageView imageView = new UrlImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            imageView.setImageNeedBackground(true);
            imageView.setProperty(2, width, height, 2, 0);
            imageView.setIconUrl(ImageUrlHelper.toScreenWidthUrl(provider.getLabel()));

            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setTag(provider);

            // 设置点击事件
            imageView.setOnClickListener(new NeBannerItemClickListener(this, realPos));

            // The view itself is the page key: isViewFromObject matches it by identity, and
            // destroyItem removes it from the container.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    // 点击事件
    public interface OnPageClickListener {
        void onPageClick(int position, LabelProvider provider);
    }
}
