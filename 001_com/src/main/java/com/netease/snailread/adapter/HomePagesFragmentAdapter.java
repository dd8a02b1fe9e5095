/*
 * Supplies the four home-screen tabs (read trend, book store, book desk and user menu) to a tab
 * pager, and orders their titles and icons. Each tab's position comes from a TabIndex chosen on
 * every call by JsonUtils.isAlternateTabOrder(). The default order places the tabs at 0 to 3, and
 * the alternate order swaps read trend and book desk. getItem builds the fragment for a position
 * through the same TabIndex and enables lazy loading only for the tab whose index equals the
 * stored home type. The first-open flag is passed to the first book desk fragment created and then
 * cleared.
 */
package com.netease.snailread.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.netease.snailread.fragment.BaseFragment;
import com.netease.snailread.fragment.BookDeskFragment;
import com.netease.snailread.fragment.BookStoreFragment;
import com.netease.snailread.fragment.ReadTrendFragment;
import com.netease.snailread.fragment.UserLeftMenuFragment;
import com.netease.snailread.pageindicator.TabPagerAdapter;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.util.JsonUtils;

import java.util.Arrays;

public class HomePagesFragmentAdapter extends TabPagerAdapter {

    /**
     * True until the first BookDeskFragment is built; getItem then clears it, so later desk
     * fragments get no arguments.
     */
    private boolean firstOpen;

    public interface TabIndex {
        int readTrendIndex();
        int bookStoreIndex();
        int bookDeskIndex();
        int userMenuIndex();
    }

    /**
     * Default positions: read trend 0, book store 1, book desk 2, user menu 3.
     */
    class DefaultTabIndex implements TabIndex {

        @Override
        public int readTrendIndex() {
            return 0;
        }

        @Override
        public int bookStoreIndex() {
            return 1;
        }

        @Override
        public int bookDeskIndex() {
            return 2;
        }

        @Override
        public int userMenuIndex() {
            return 3;
        }
    }

    /**
     * Swaps read trend and book desk, putting read trend at 2 and book desk at 0; book store and
     * user menu keep 1 and 3.
     */
    class AlternateTabIndex extends DefaultTabIndex {
        @Override
        public int readTrendIndex() {
            return 2;
        }

        @Override
        public int bookDeskIndex() {
            return 0;
        }
    }

    public HomePagesFragmentAdapter(FragmentManager fm, boolean firstOpen) {
        super(fm);
        this.firstOpen = firstOpen;
    }

    /**
     * Fills title slots 0 to 3 from the keys given by the current TabIndex. Under the default
     * order slot i takes key i; under the alternate order slot 0 takes key 2 and slot 2 takes key
     * 0. A missing key gives a null title, and a null or empty array changes nothing.
     */
    public void setTitles(SparseArray<String> titlesArray) {
        if (titlesArray != null && titlesArray.size() > 0) {
            titles.clear();
            String[] titleDescText = new String[4];
            TabIndex tabIndex = getTabIndex();
            titleDescText[0] = titlesArray.get(tabIndex.readTrendIndex());
            titleDescText[1] = titlesArray.get(tabIndex.bookStoreIndex());
            titleDescText[2] = titlesArray.get(tabIndex.bookDeskIndex());
            titleDescText[3] = titlesArray.get(tabIndex.userMenuIndex());
            titles.addAll(Arrays.asList(titleDescText));
            loadedFlags = new boolean[titlesArray.size()];
        }
    }

    public void setTabIds(SparseIntArray tabIds) {
        if (tabIds != null && tabIds.size() > 0) {
            icons.clear();
            // The array is sized by the input, but all four slots below are filled regardless, so
            // tabIds must hold at least four entries; a missing key yields 0.
            Integer[] tabIdArray = new Integer[tabIds.size()];

            TabIndex tabIndex = getTabIndex();
            tabIdArray[0] = tabIds.get(tabIndex.readTrendIndex());
            tabIdArray[1] = tabIds.get(tabIndex.bookStoreIndex());
            tabIdArray[2] = tabIds.get(tabIndex.bookDeskIndex());
            tabIdArray[3] = tabIds.get(tabIndex.userMenuIndex());
            icons.addAll(Arrays.asList(tabIdArray));
            loadedFlags = new boolean[tabIds.size()];
        }
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        // Example: with home type 2 under the default order, only the book desk fragment gets lazy
        // loading enabled; under the alternate order the same value selects read trend.
        int type = AppPreferences.getHomeType();
        TabIndex tabIndex = getTabIndex();
        if (position == tabIndex.bookDeskIndex()) {
            fragment = new BookDeskFragment();
            if (firstOpen) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_is_first_open", firstOpen);
                fragment.setArguments(bundle);
                firstOpen = false;
            }
            fragment.setLazyLoadEnabled(type == tabIndex.bookDeskIndex());
            fragment.setDataLoaded(false);
        } else if (position == tabIndex.bookStoreIndex()) {
            fragment =  new BookStoreFragment();
            fragment.setLazyLoadEnabled(type == tabIndex.bookStoreIndex());
            fragment.setUserVisibleHint(true);
        } else if (position == tabIndex.readTrendIndex()) {
            fragment =  ReadTrendFragment.newInstance();
            fragment.setLazyLoadEnabled(type == tabIndex.readTrendIndex());
        } else if (position == tabIndex.userMenuIndex()) {
            fragment =  new UserLeftMenuFragment();
            fragment.setLazyLoadEnabled(type == tabIndex.userMenuIndex());
        }
        // A position that matches no index returns null; getCount keeps requests within 0 to 3.
        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }

    private TabIndex getTabIndex() {
        // A new TabIndex is built on every call, so a change in the flag takes effect at the next
        // setTitles, setTabIds or getItem.
        return JsonUtils.isAlternateTabOrder() ? new AlternateTabIndex() : new DefaultTabIndex();
    }
}
