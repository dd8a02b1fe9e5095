/*
 * Holds per-tab titles, icon ids and text colours in lists indexed by page position, which
 * TabPageIndicator reads when building tabs. It also keeps a position-to-fragment map of the
 * fragments the pager currently has instantiated. getItem and getCount return null and 0, so this
 * class alone reports no pages.
 */
package com.netease.snailread.pageindicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

	protected ArrayList<String> titles = new ArrayList<>();

	protected ArrayList<Integer> icons = new ArrayList<>();

	protected ArrayList<Integer> textColors = new ArrayList<>();

	protected boolean[] loadedFlags;

	private SparseArray<Fragment> fragments = new SparseArray<>();

	public TabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return null;
	}

	@Override
	public int getCount() {
		return 0;
	}

	/**
	 * 取得标签所对应的图标
	 * <p>
	 * 返回值 0表示没有图标 大于0 表示图标id
	 * @param index
	 * @return
	 */
	public int getIcon(final int index) {
		// An out-of-range index returns 0, meaning no icon.
		return index > -1 && index < icons.size() ? icons.get(index) : 0;
	}

	@Override
	public CharSequence getPageTitle(final int index) {
		return index > -1 && index < titles.size() ? titles.get(index) : null;
	}

	public int getTextColor(final int index) {
		// An out-of-range index returns -1, which TabPageIndicator treats as using its type-based
		// tab background.
		return index > -1 && index < textColors.size() ? textColors.get(index) : -1;
	}

	public void addTitles(ArrayList<String> titles) {

		// Titles are appended, but loadedFlags is sized to the list passed in, not to the total.
		if (titles != null && titles.size() > 0) {
			this.titles.addAll(titles);
			loadedFlags = new boolean[titles.size()];
		}
	}

	public void addTextColors(ArrayList<Integer> textColors) {
		if (textColors != null && textColors.size() > 0) {
			this.textColors.addAll(textColors);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Caches each instantiated fragment so getFragment can find it; destroyItem drops the
		// entry before the fragment is torn down.
		Fragment f = (Fragment) super.instantiateItem(container, position);
		fragments.put(position, f);
		return f;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		fragments.remove(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * Returns null for positions that are not currently instantiated.
	 */
	public Fragment getFragment(int index) {
		return fragments.get(index);
	}
}
