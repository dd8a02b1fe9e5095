/*
 * A LinearLayout whose children toggle a selected state on click, with a running count kept
 * against maxSelectionCount. Every addView overload and onFinishInflate make each child clickable
 * and route its clicks to onClick. onClick flips the clicked child's selected flag and fires
 * onSelectionChanged, or fires onMaxSelectionReached instead when the count is already at the
 * limit. selectChild and addSelectableView select from code under the same limit. selectedCount is
 * kept in step only by these paths and removeAllViews, so selected flags changed elsewhere are not
 * counted.
 */
package com.netease.snailread.view.book;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.snailread.R;

public class MultiSelectionGroup extends LinearLayout implements View.OnClickListener {

	private OnSelectedChangeListener listener;
	/**
	 * With the >= checks below, a count of 0 already meets -1, so no child can be selected until a
	 * nonnegative limit is set.
	 */
	private int maxSelectionCount = -1;
	private int selectedCount = 0;

	public interface OnSelectedChangeListener {
		void onSelectionChanged(View view, int index, boolean selected);

		void onMaxSelectionReached(View view, int index, int maxSelection);
	}

	public MultiSelectionGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiSelectionGroup(Context context) {
		super(context);
		maxSelectionCount = -1;
	}

	public MultiSelectionGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = null;
		try {
			ta = context.obtainStyledAttributes(attrs, R.styleable.MultiSelectionGroup, defStyle, 0);
			maxSelectionCount = ta.getInt(R.styleable.MultiSelectionGroup_msg_maxSelectionCount, -1);
		} catch (Exception e) {
			maxSelectionCount = -1;
		} finally {
			ta.recycle();
		}
	}

	public void setMaxSelectionCount(int count) {
		maxSelectionCount = count;
	}

	public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Selects the just-added child by its last index. When the limit is reached, the child is
	 * still added but stays unselected.
	 */
	public void addSelectableView(View v, ViewGroup.LayoutParams params, boolean selected) {
		addView(v, params);
		if(selected)
		{
			selectChild(getChildCount() - 1);
		}
	}

	@Override
	public void addView(View child) {
		super.addView(child);
		child.setClickable(true);
		if (child != null) {
			child.setOnClickListener(this);
		}
	}

	@Override
	public void addView(View child, int index) {
		super.addView(child, index);
		child.setClickable(true);
		if (child != null) {
			child.setOnClickListener(this);
		}
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		child.setClickable(true);
		if (child != null) {
			child.setOnClickListener(this);
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		child.setClickable(true);
		if (child != null) {
			child.setOnClickListener(this);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.setClickable(true);
			if (child != null) {
				child.setOnClickListener(this);
			}
		}
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		// The removed children take their selections with them, so the count restarts at zero.
		selectedCount = 0;
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {
		int count = getChildCount();
		boolean selectionChanged = false;
		int partialResult = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child == v) {
				if (child.isSelected()) {
					--selectedCount;
					child.setSelected(false);
					selectionChanged = true;
					partialResult = -1;
				} else {
					// Example: with max 3 and 3 selected, clicking an unselected child only
					// reports index and 3 to onMaxSelectionReached, and nothing changes.
					if (selectedCount >= maxSelectionCount) {
						selectionChanged = false;
						if (listener != null) {
							listener.onMaxSelectionReached(child, i, maxSelectionCount);
						}
					} else {
						++selectedCount;
						child.setSelected(true);
						selectionChanged = true;
						partialResult = 1;
					}
				}
				// partialResult is 1 after selecting and -1 after deselecting; its sign becomes
				// the selected flag passed to the listener.
				if (selectionChanged && listener != null) {
					listener.onSelectionChanged(child, i, partialResult > 0);
				}
				break;
			}
		}
	}

	public boolean selectChild(int index)
	{
		// The limit is checked before the index, so a full group returns false even for a child
		// that is already selected.
		if (selectedCount >= maxSelectionCount) {
			return false;
		}
		int count = getChildCount();
		if(index < 0 || index >= count)
			return false;
		View child = getChildAt(index);
		// An already selected child returns true without changing the count or firing a callback.
		if (!child.isSelected()) {
			++selectedCount;
			child.setSelected(true);
			if (listener != null) {
				listener.onSelectionChanged(child, index, true);
			}
		}
		return true;
	}

	public int getSelectedCount() {
		return selectedCount;
	}

	public boolean canSelectMore() {
		return getSelectedCount() < maxSelectionCount;
	}

	/**
	 * The array is sized by selectedCount and the loop stops once it is full. Example: five
	 * children with 1 and 3 selected give [1, 3], stopping at i = 3.
	 */
	public int[] getSelectedIndex() {
		int[] indexes = new int[selectedCount];
		int count = getChildCount();
		int startIndex = 0;
		for (int i = 0; i < count; i++) {
			if (getChildAt(i).isSelected()) {
				indexes[startIndex] = i;
				++startIndex;
			}
			if(startIndex >= selectedCount)
				break;
		}
		return indexes;
	}
}
