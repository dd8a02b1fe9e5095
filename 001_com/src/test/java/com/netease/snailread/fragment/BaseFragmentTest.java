package com.netease.snailread.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.common.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The visibility and lazy-load rules the home tabs rest on: a tab (LeadReadFragment) passes its
 * hiding on to the pages it holds and brings back only the pages it hid; lazy loading marks a page
 * loaded once, and only where the page allows it.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /** A tab holding pages, as LeadReadFragment holds its moments and read-leader pages. */
    public static class Tab extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle state) {
            FrameLayout frame = new FrameLayout(inflater.getContext());
            frame.setId(View.generateViewId());
            return frame;
        }
    }

    public static class Page extends BaseFragment {
        boolean lazy;

        @Override
        public boolean canLazyLoad() {
            return lazy;
        }
    }

    private FragmentActivity activity;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private Tab addTab(Page... pages) {
        Tab tab = new Tab();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        for (Page page : pages) {
            tab.getChildFragmentManager().beginTransaction().add(tab.getView().getId(), page).commitNow();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    @Test
    public void hidingATabHidesItsShownPagesAndShowingBringsBackOnlyThose() {
        Page shown = new Page();
        Page hiddenBefore = new Page();
        Tab tab = addTab(shown, hiddenBefore);
        hiddenBefore.setUserVisibleHint(false);

        tab.setUserVisibleHint(false);
        assertFalse(shown.getUserVisibleHint());
        assertTrue(shown.isHiddenByParent());
        assertFalse(hiddenBefore.isHiddenByParent());

        tab.setUserVisibleHint(true);
        assertTrue(shown.getUserVisibleHint());
        assertFalse(shown.isHiddenByParent());
        // a page hidden for its own reasons stays hidden
        assertFalse(hiddenBefore.getUserVisibleHint());
    }

    @Test
    public void aPageAddedToAHiddenTabStartsHiddenAndComesBackWithTheTab() {
        Tab tab = addTab();
        tab.setUserVisibleHint(false);
        Page late = new Page();
        tab.getChildFragmentManager().beginTransaction().add(tab.getView().getId(), late).commitNow();

        assertFalse(late.getUserVisibleHint());
        assertTrue(late.isHiddenByParent());
        tab.setUserVisibleHint(true);
        assertTrue(late.getUserVisibleHint());
    }

    @Test
    public void lazyLoadMarksLoadedOnlyWhereThePageAllowsIt() {
        Page page = new Page();
        page.setLazyLoadEnabled(false);
        assertFalse(page.dataLoaded);
        page.tryLazyLoad();
        assertFalse(page.dataLoaded);

        page.lazy = true;
        page.tryLazyLoad();
        assertTrue(page.dataLoaded);
        // switching lazy loading on again keeps what was loaded
        page.setLazyLoadEnabled(true);
        assertTrue(page.dataLoaded);
    }
}
