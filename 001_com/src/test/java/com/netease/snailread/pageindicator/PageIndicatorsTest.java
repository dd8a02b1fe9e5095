package com.netease.snailread.pageindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tabs and the desk's dots as the screens bind them to a pager: they follow the pager and
 * move it when clicked.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PageIndicatorsTest {

    private Activity activity;
    private LinearLayout root;
    private CustomViewPager pager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
        pager = new CustomViewPager(activity);
        pager.setAdapter(new TitledAdapter("Desk", "Shelf", "Find", "Me"));
    }

    private void layout() {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private static int selectedIndex(ViewGroup container) {
        int selected = -1;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).isSelected()) {
                assertEquals("only one selected", -1, selected);
                selected = i;
            }
        }
        return selected;
    }

    @Test
    public void tabIndicatorBuildsTabsFollowsThePagerAndMovesItOnClick() {
        TabPageIndicator tabs = new TabPageIndicator(activity);
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        final List<String> events = new ArrayList<>();
        tabs.setOnTabClickedListener(new TabPageIndicator.OnTabClickedListener() {
            @Override
            public void onTabClicked(int position, int currentItem) {
                events.add("clicked " + position + " from " + currentItem);
            }
        });
        tabs.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                events.add("reselected " + position);
            }
        });
        tabs.setSmoothScroll(false);
        tabs.setViewPager(pager);
        layout();

        assertEquals(4, tabs.getChildCount());
        TabView second = (TabView) tabs.getChildAt(1);
        assertEquals("Shelf", ((TextView) second.findViewById(com.netease.snailread.R.id.tab_title)).getText().toString());
        // equal shares of the width
        assertEquals(120, second.getWidth());
        assertEquals(0, selectedIndex(tabs));

        // the pager moves (a swipe): the tab follows
        pager.setCurrentItem(2, false);
        assertEquals(2, selectedIndex(tabs));

        // a tab click moves the pager
        tabs.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, selectedIndex(tabs));
        tabs.getChildAt(3).performClick();
        assertEquals("[clicked 3 from 2, clicked 3 from 3, reselected 3]", events.toString());

        tabs.setTabNewMessage(1, true);
        assertEquals(View.VISIBLE, second.findViewById(com.netease.snailread.R.id.tab_new_flag).getVisibility());
    }

    @Test
    public void tabIndicatorWithDividersSelectsEverySecondChildAndHidesForOnePage() {
        TabPageIndicator tabs = new TabPageIndicator(activity);
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
        tabs.setHasLineSeg(true);
        tabs.setSmoothScroll(false);
        tabs.setViewPager(pager);
        // tab, divider, tab, divider, tab, divider, tab
        assertEquals(7, tabs.getChildCount());
        pager.setCurrentItem(2, false);
        assertEquals(4, selectedIndex(tabs));

        ViewPager single = new ViewPager(activity);
        single.setAdapter(new TitledAdapter("Only"));
        TabPageIndicator lone = new TabPageIndicator(activity);
        lone.setViewPager(single);
        assertEquals(View.GONE, lone.getVisibility());
    }

    @Test
    public void iconIndicatorDotsFollowThePagerAndMoveIt() {
        IconPageIndicator dots = new IconPageIndicator(activity);
        root.addView(dots, new LinearLayout.LayoutParams(200, 10));
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        dots.setViewPager(pager);
        layout();

        assertEquals(4, dots.getChildCount());
        assertEquals(50, dots.getChildAt(0).getWidth());
        assertEquals(0, selectedIndex(dots));
        pager.setCurrentItem(1);
        assertEquals(1, selectedIndex(dots));
        dots.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, selectedIndex(dots));
    }

    @Test
    public void slideIndicatorHasASlotPerPageAndDrawsUnderTheCurrentOne() {
        android.util.AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(com.netease.snailread.R.attr.spi_indicatorWidth, "30px")
                .addAttribute(com.netease.snailread.R.attr.spi_indicatorHeight, "4px")
                .addAttribute(com.netease.snailread.R.attr.spi_indicatorColor, "#FFFF0000")
                .build();
        SlidePageIndicator slide = new SlidePageIndicator(activity, attrs);
        root.addView(slide, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        slide.setViewPager(pager);
        layout();
        assertEquals(120, slide.getWidth());
        assertEquals(4, slide.getHeight());

        pager.setCurrentItem(2, false);
        layout();
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(120, 4, android.graphics.Bitmap.Config.ARGB_8888);
        slide.draw(new android.graphics.Canvas(shot));
        assertEquals(android.graphics.Color.RED, shot.getPixel(75, 2));
        assertEquals(0, shot.getPixel(15, 2));
    }

    @Test
    public void slideIndicatorBoundBeforeThePagerHasPagesLaysOut() {
        // the screen binds the pager before its data has loaded: no pages yet
        pager.setAdapter(new TitledAdapter());
        SlidePageIndicator slide = new SlidePageIndicator(activity);
        root.addView(slide, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4));
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        slide.setViewPager(pager);
        layout();
        assertEquals(480, slide.getWidth());
    }

    @Test
    public void customPagerIgnoresSwipesWhenScrollingIsOff() {
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        layout();
        pager.setAllowedScrolling(false);
        long t = android.os.SystemClock.uptimeMillis();
        assertFalse(pager.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 400, 100, 0)));
        pager.setAllowedScrolling(true);
        assertTrue(pager.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 400, 100, 0)));
    }

    static class TitledAdapter extends PagerAdapter {
        private final String[] titles;

        TitledAdapter(String... titles) {
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(container.getContext());
            page.setText(titles[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
