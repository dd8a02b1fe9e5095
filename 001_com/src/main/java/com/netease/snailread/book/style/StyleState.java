/*
 * Holds the inherited styling for an element, a before and an after CssStyle plus a hidden flag,
 * and builds a child state by copying the parent and merging new rules into it.
 */
package com.netease.snailread.book.style;

import com.netease.commonreader.css.style.CssStyle;

public class StyleState implements Cloneable {

	private boolean hidden = false;

	private CssStyle before;
	private CssStyle after;

	public StyleState() {
	}

	public CssStyle getBefore() {
		return before;
	}

	public CssStyle getAfter() {
		return after;
	}

	public void setBefore(CssStyle before) {
		this.before = before;
	}

	public void setAfter(CssStyle after) {
		this.after = after;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public static StyleState merge(StyleState prevState, CssStyle[] rules) {

		// Copying leaves the parent unchanged on the stack, and the copy carries the parent's
		// hidden flag.
		StyleState state = prevState == null ? new StyleState() : prevState
				.copy();

		// With fewer than two rules the result is a plain copy of the parent.
		if ((rules != null) && (rules.length >= 2)) {
			CssStyle beforeStyle = rules[0];
			CssStyle afterStyle = rules[1];

			CssStyle before = prevState == null ? null : prevState.getBefore();
			beforeStyle = CssStyle.merge(beforeStyle, before);

			CssStyle after = prevState == null ? null : prevState.getAfter();
			afterStyle = CssStyle.merge(afterStyle, after);

			state.setBefore(beforeStyle);
			state.setAfter(afterStyle);
		}

		return state;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// The shallow clone copies hidden; both styles are then replaced with their copy()
		// results.
		StyleState copy = (StyleState) super.clone();

		if (this.before != null) {
			copy.before = (CssStyle) this.before.copy();
		}

		if (this.after != null) {
			copy.after = (CssStyle) this.after.copy();
		}

		return copy;
	}

	public StyleState copy() {
		StyleState copy = null;
		try {
			copy = (StyleState) this.clone();
		} catch (Exception e) {
			// If cloning fails, a fresh empty state is returned, losing styles and the hidden
			// flag.
			copy = new StyleState();
		}
		return copy;
	}
}
