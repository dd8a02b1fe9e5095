/*
 * Builds a row of TabView children, one per page of a bound ViewPager's adapter, and keeps the
 * selected tab in step with the pager. setViewPager registers this view as page-change listener
 * and calls updateTabs, which rebuilds the children from the adapter's titles. For a
 * TabPagerAdapter it also uses its icons and text colours, and it can put divider views between
 * tabs. onPageSelected calls setCurrentItem, which moves the pager and marks the matching child
 * selected. Style fields such as tabIndicatorType, leftAlign and hasLineSeg affect only tabs added
 * afterwards.
 */
package com.netease.snailread.pageindicator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.snailread.R;

/**
 * 此控件用于对ViewPager的包装,更容易使用,通过addTab来添加tab,可以指定icon或背景,icon和背景从TabPagerAdapter中取得
 * <p/>
 * @see TabPagerAdapter#getIcon(int)
 * @see TabPagerAdapter#getTextColor(int)
 * <p/>
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {

	public interface OnTabReselectedListener {
		/**
		 * 当前tab被重复选中时回调
		 * @param position 重复选中tab的下标
		 */
		public void onTabReselected(int position);
	}

	public interface OnTabClickedListener {
		/**
		 * tab被点击时回调
		 * @param position tab应该要选中的下标
		 * @param currentItem 当前选中的index
		 */
		public void onTabClicked(int position, int currentItem);
	}

	/** 底部tab背景 */
	public static int bottomTabBackground = R.drawable.bottom_tabview_new_bg;

	/** 空标题 */
	protected static final CharSequence emptyTitle = "";

	/** tab的背景 */
	protected int tabBgColor = R.color.translucent;

	/** tab切换背景图片 */
	protected int tabIndicatorBg = R.drawable.vp_tab_indicator_bg;

	/** 箭头式tab切换背景图片 */
	protected int arrowBg = R.drawable.vp_tab_indicator_arrow_bg;

	/** 常规切换背景图片 */
	protected int normalBg = R.drawable.vp_tab_indicator_normal_bg;

	/** 线条式tab切换背景图片 */
	protected int newLineBg = R.drawable.vp_tab_indicator_new_line_bg;

	/** tab栏背景图片 */
	protected int tabbarBg = R.drawable.tabbar_bg_normal;

	/** topbar导航背景 */
	protected int topbarBg = R.drawable.topbar_bg_2;

	/** 首页toolbar背景 */
	protected int toolbarBg = R.drawable.home_toolbar_bg;

	/** topbar线条式导航背景 */
	protected int topbarNewLineBg = R.drawable.topbar_bg_new_line_normal_bg;

	/** tab包裹线性布局 */
	protected LinearLayout tabContainer;

	/** 绑定的viewPager,所有的数据都需要从它的adapter中取得 */
	protected ViewPager viewPager;

	/**
	 * Kept so addDivider can create plain views.
	 */
	protected Context context;

	/** tab重复选中监听 */
	protected OnTabReselectedListener onTabReselectedListener;

	protected OnTabClickedListener onTabClickedListener;

	/**
	 * A single listener instance is shared by every tab.
	 */
	private final OnClickListener tabClickListener = new TabClickListener(this);
	/**
	 * Applied only when tabs are left-aligned.
	 */
	private int tabPadding;
	/** 当前选中的tab */
	protected int currentItem;

	/** tab页是左对齐还是平均分配 */
	protected boolean leftAlign = false;

	/** tab之间是否有分隔线 */
	protected boolean hasLineSeg = false;

	/**
	 * tab背景样式: 0为默认背景, 1为tabIndicatorBg, 2为箭头式, 3为常规式, 4为线条式
	 */
	protected int tabIndicatorType = 0;

	/** 字体颜色 */
	protected int titleTextColorId = 0;

	/** 字体大小 */
	protected int titleTextSize = 0;

	/**
	 * Set in initView; addTab depends on it.
	 */
	protected LayoutInflater inflater;
	/**
	 * Passed to ViewPager.setCurrentItem on every selection.
	 */
	protected boolean smoothScroll = true;	/*滚动是否连续*/

	public TabPageIndicator(final Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		initView(context);
	}

	public TabPageIndicator(final Context context) {
		this(context, null);
	}

	/**
	 * 获取tab包裹着的tab容器,子类可以根据不同的需求对此容器进行不同的效果的初始化
	 * @return
	 */
	protected LinearLayout getTabContainer() {
		return this;
	}

	/**
	 * 重设背景
	 */
	protected void resetBackgrounds() {
		tabIndicatorBg = R.drawable.vp_tab_indicator_bg;
		arrowBg = R.drawable.vp_tab_indicator_arrow_bg;
		normalBg = R.drawable.vp_tab_indicator_normal_bg;
		newLineBg = R.drawable.vp_tab_indicator_new_line_bg;
		tabbarBg = R.drawable.tabbar_bg_normal;
		topbarBg = R.drawable.topbar_bg_2;
		toolbarBg = R.drawable.home_toolbar_bg;
		topbarNewLineBg = R.drawable.topbar_bg_new_line_normal_bg;
	}

	protected void initView(final Context context) {
		resetBackgrounds();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		tabContainer = getTabContainer();
	}

	/**
	 * Rebuilds existing tabs with the new padding; without a bound pager updateTabs returns
	 * immediately.
	 */
	public void setTabPadding(int padding) {
		this.tabPadding = padding;
		updateTabs();
	}

	public void setOnTabReselectedListener(final OnTabReselectedListener listener) {
		onTabReselectedListener = listener;
	}

	public void setOnTabClickedListener(final OnTabClickedListener listener) {
		onTabClickedListener = listener;
	}

	public void setSmoothScroll(boolean smoothScroll) {
		this.smoothScroll = smoothScroll;
	}

	/**
	 * 按索引查找tab并设置新消息标记的显示或隐藏,找不到时作用于最后一个tab
	 * @param id tab索引
	 * @param visible 显示or隐藏
	 */
	public void setTabNewMessage(final int id, final boolean visible) {
		TabView tab = null;
		final int childCount = tabContainer.getChildCount();
		// Matches the index given in addTab, which is the page position; divider views are skipped
		// by the type check.
		for (int i = 0; i < childCount; i++) {
			final View view = tabContainer.getChildAt(i);
			if (view instanceof TabView) {
				tab = ((TabView) view);
				if (tab.getIndex() == id) {
					break;
				}
			}
		}

		if (tab != null) {
			tab.setNewMessageFlage(visible);
		}
	}

	/**
	 * 设置tab的新消息提示
	 */
	public void setTabNewBadge(int position, int count, int countTextColor, int countTextSize, Drawable drawable) {
		// A count below 1 returns early and leaves any existing badge as it is.
		if (count < 1) {
			return;
		}

		TabView tab = null;
		int childCount = tabContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = tabContainer.getChildAt(i);
			if (view instanceof TabView) {
				tab = ((TabView) view);
				if (tab.getIndex() == position) {
					break;
				}
			}
		}
		if (tab != null) {
			tab.setNewMessageFlage(true);
			tab.setNewIcon(drawable);
			tab.setNewCount(count);
			tab.setNewCountTextColor(countTextColor);
			// A size of 0 or less keeps the tab's current text size.
			if (countTextSize > 0) {
				tab.setNewCountTextSize(countTextSize);
			}
		}
	}

	public void setTabIndicatorType(final int type) {
		tabIndicatorType = type;
	}

	public void setmIsTabLeftAlign(final boolean isTabLeftAlign) {
		leftAlign = isTabLeftAlign;
	}

	public void setHasLineSeg(final boolean hasLineSeg) {
		this.hasLineSeg = hasLineSeg;
	}

	/**
	 * The id is used as both the tab's index and its view id. A tabTextColor of -1 selects a
	 * background from tabIndicatorType: 1, 2, 3 and 4 pick their drawables, and any other value
	 * uses tabBgColor. Any other colour goes to setTabViewBg. Left-aligned tabs wrap their
	 * content; otherwise width 0 with weight 1 shares the width equally.
	 */
	public void addTab(final int id, final String tabName, final int iconRid, final int tabTextColor) {

		final TabView tab = (TabView) inflater.inflate(R.layout.tab_view_layout, tabContainer, false);

		tab.setIndex(id);
		tab.setId(id);
		tab.setFocusable(true);
		tab.setOnClickListener(tabClickListener);

		if (iconRid > 0) {
			tab.setIconVisibility(View.VISIBLE);
			tab.setIconResousId(iconRid);
		} else {
			tab.setIconVisibility(View.GONE);
		}

		if (titleTextColorId > 0) {
			tab.setTitleTextColorId(titleTextColorId);
		}

		if (titleTextSize > 0) {
			tab.setTitleTextSize(titleTextSize);
		}

		tab.setTitle(tabName);
		tab.setNewMessageFlage(false);
		if (tabTextColor == -1) {
			int tabBg = tabBgColor;
			if (tabIndicatorType == 2) {
				tabBg = arrowBg;
			} else if (tabIndicatorType == 1) {
				tabBg = tabIndicatorBg;
			} else if (tabIndicatorType == 3) {
				tabBg = normalBg;
			} else if (tabIndicatorType == 4) {
				tabBg = newLineBg;
			}
			tab.setBackgroundResource(tabBg);
		} else {
			tab.setTabViewBg(tabTextColor);
		}

		LinearLayout.LayoutParams params;
		if (leftAlign) {
			params = (android.widget.LinearLayout.LayoutParams) tab.getLayoutParams();
			if (params == null) {
				params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			params.width = LayoutParams.WRAP_CONTENT;
			params.height = LayoutParams.MATCH_PARENT;
			tab.setTabPadding(tabPadding);
		} else {
			params = (android.widget.LinearLayout.LayoutParams) tab.getLayoutParams();
			if (params == null) {
				params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			}
			params.width = 0;
			params.height = LayoutParams.MATCH_PARENT;
			params.weight = 1;
		}

		tabContainer.addView(tab, params);
	}

	/**
	 * 添加分割线
	 */
	public void addDivider() {
		final View view = new View(context);
		view.setBackgroundResource(R.drawable.home_toolbar_line);
		// A fixed 4 px wide divider at full height.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(4, LayoutParams.MATCH_PARENT);
		tabContainer.addView(view, params);
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(final int position) {
		// Selection is synced before the outer listener hears about it.
		setCurrentItem(position);

		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}

	}

	public void setViewPager(final ViewPager viewPager) {
		// Rebinding the same pager does nothing. The new pager must already have an adapter, or an
		// IllegalStateException is thrown.
		if (this.viewPager != viewPager) {
			if (this.viewPager != null) {
				this.viewPager.removeOnPageChangeListener(this);
			}
			if (viewPager.getAdapter() == null) {
				throw new IllegalStateException("ViewPager does not have adapter instance.");
			}

			this.viewPager = viewPager;
			viewPager.addOnPageChangeListener(this);

			updateTabs();
		}

	}

	/**
	 * 更新tab的数据
	 * 即tab的个数和每个tab的属性
	 */
	public void updateTabs() {

		// Without a pager or adapter there is nothing to build.
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}

		if (tabContainer != null && tabContainer.getChildCount() > 0) {
			// Removes children without requesting a layout; the requestLayout at the end covers
			// it.
			tabContainer.removeAllViewsInLayout();
		}

		final PagerAdapter adapter = viewPager.getAdapter();
		final TabPagerAdapter tabAdapter = adapter instanceof TabPagerAdapter ? (TabPagerAdapter) adapter : null;
		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {

			CharSequence title = adapter.getPageTitle(i);
			if (title == null) {
				title = emptyTitle;
			}
			// Without a TabPagerAdapter, every tab gets no icon (0) and colour -1, which means the
			// type-based background.
			final int iconResId = tabAdapter != null ? tabAdapter.getIcon(i) : 0;
			final int textColor = tabAdapter != null ? tabAdapter.getTextColor(i) : -1;
			addTab(i, title.toString(), iconResId, textColor);
			// Dividers go between tabs only, never after the last one.
			if (hasLineSeg && i != count - 1) {
				addDivider();
			}
		}

		// Clamps a stale selection: if item 4 was selected and only 3 pages remain, item 2 is
		// selected. With no pages the value is left as it was.
		if (currentItem >= count && count > 0) {
			currentItem = count - 1;
		}
		setCurrentItem(currentItem);

		// A single page hides the container, which by default is this whole view.
		if (count == 1) {
			tabContainer.setVisibility(View.GONE);
		} else {
			tabContainer.setVisibility(View.VISIBLE);
		}

		requestLayout();

	}

	public void setCurrentItem(final int item) {
		if (viewPager == null) {
			return;
		}
		currentItem = item;
		// Tab k sits at child index 2k when dividers are present, so item 2 matches child 4.
		viewPager.setCurrentItem(item, smoothScroll);

		// with dividers, every second child is a tab
		int tabCount = tabContainer.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			View v = tabContainer.getChildAt(i);
			if (v instanceof TabView) {
				v.setSelected(i == item * (hasLineSeg ? 2 : 1));
			}
		}
	}

	/**
	 * Optional outer listener; each page callback is passed to it after this view reacts.
	 */
	protected ViewPager.OnPageChangeListener pageChangeListener;

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

}
