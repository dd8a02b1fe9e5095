/*
 * Makes the Checkable children of a LinearLayout behave as a single-choice group. After inflation
 * it becomes the click listener of each direct Checkable child. A click, or a call to checkById,
 * checks the child whose id matches, unchecks all others and reports that id to the listener.
 */
package com.netease.snailread.view.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ImageRadioGroup extends LinearLayout implements View.OnClickListener {

	private OnCheckedChangeListener listener;
	/**
	 * Filled only in onFinishInflate, so children added from code later do not join the group.
	 */
	private ArrayList<Checkable> checkables = new ArrayList<>();

	public interface OnCheckedChangeListener {

		void onCheckedChanged(ImageRadioGroup radioGroup, int checkedId);
	}

	public ImageRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageRadioGroup(Context context) {
		super(context);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child != null && child instanceof Checkable) {
				child.setOnClickListener(this);
				checkables.add((Checkable) child);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {
		int count = checkables.size();
		int id = v.getId();

		for (int i = 0; i < count; i++) {
			Checkable child = checkables.get(i);
            // Matching is by view id. Children sharing an id are all checked, and each match fires
            // the listener; re-clicking the checked child fires it again.
            if (id == ((View) child).getId()) {
				child.setChecked(true);
                if (listener != null) {
                	listener.onCheckedChanged(ImageRadioGroup.this, id);
                }
			} else {
                child.setChecked(false);
            }
		}
	}

	/**
	 * An id that matches no child unchecks every child and fires no callback.
	 */
	public void checkById(int id) {
		int count = checkables.size();
		for (int i = 0; i < count; i++) {
			Checkable child = checkables.get(i);
			if (id == ((View) child).getId()) {
				child.setChecked(true);
                if (listener != null) {
	                	listener.onCheckedChanged(ImageRadioGroup.this, id);
                }
			} else {
				child.setChecked(false);
			}
		}
	}
}
