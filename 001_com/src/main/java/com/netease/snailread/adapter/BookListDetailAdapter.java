/*
 * Pages through a book list: page 0 is a cover fragment, and each later page shows one list item.
 * The pager builds fragments on demand, so each fragment gets its data only through its arguments
 * bundle.
 */
package com.netease.snailread.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.netease.snailread.entity.BLIWrapper;
import com.netease.snailread.fragment.BookListCoverFragment;
import com.netease.snailread.fragment.BookListItemFragment;

import java.util.List;

public class BookListDetailAdapter extends FragmentStatePagerAdapter {

    private List<BLIWrapper> items;

    public BookListDetailAdapter(FragmentManager fm, List<BLIWrapper> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new BookListCoverFragment();
                fragment.setArguments(bundle);
                break;
            default:
                fragment = new BookListItemFragment();
                bundle.putParcelable("key_pages_data", items.get(position - 1));
                bundle.putInt("key_pages_position", position);
                fragment.setArguments(bundle);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // One page for the cover plus one for each item, so an empty list still shows the cover;
        // items must not be null.
        return items.size() + 1;
    }

}
