/*
 * Builds a bottom popup of three tappable rows, in order a title, a confirm row and a cancel row.
 * The setters only record resource ids, with -1 meaning use the default. onContentInflated
 * resolves each id against its default and applies the text, colour and size, so styling must be
 * set before inflation. A tap on any row dismisses the popup first and then reports the row's
 * position to the listener.
 */
package com.netease.snailread.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;

public class ThreeItemPopup extends PopupBase {

	/**
	 * -1 marks a value that was not set; each one is replaced by a fixed default string, colour or
	 * dimension in onContentInflated.
	 */
	private int titleResId = -1;
	private int confirmResId = -1;
	private int cancelResId = -1;

	private int titleColorRes = -1;
	private int confirmColorRes = -1;
	private int cancelColorRes = -1;

	private int titleSizeRes = -1;
	private int confirmSizeRes = -1;
	private int cancelSizeRes = -1;

	private View titleItem, confirmItem, cancelItem;

	private TextView titleText, confirmText, cancelText;
	private boolean showTitleItem = true;

	private ThreeItemPopup(Context context) {
		super(context, R.layout.ppw_public_three_item, Gravity.BOTTOM | Gravity.LEFT);
	}

	public static ThreeItemPopup create(Context context) {
		return new ThreeItemPopup(context);
	}

	public ThreeItemPopup setTitle(int titleResId) {
		return setTitleStyle(titleResId, R.color.user_main_ppw_text_color, R.dimen.user_main_ppw_title_text_size);
	}

	/**
	 * Overrides the text, colour and size together; setTitle supplies the default colour and size.
	 */
	public ThreeItemPopup setTitleStyle(int titleResId, int colorRes, int sizeRes) {
		this.titleResId = titleResId;
		this.titleColorRes = colorRes;
		this.titleSizeRes = sizeRes;

		return this;
	}

	public ThreeItemPopup hideTitleItem() {
		showTitleItem = false;
		return this;
	}

	public ThreeItemPopup setConfirmText(int resId) {
		return setConfirmStyle(resId, R.color.user_main_ppw_menu_text_color, R.dimen.user_main_ppw_menu_text_size);
	}

	public ThreeItemPopup setConfirmStyle(int resId, int colorRes, int sizeRes) {
		this.confirmResId = resId;
		this.confirmColorRes = colorRes;
		this.confirmSizeRes = sizeRes;

		return this;
	}

	public ThreeItemPopup setCancelText(int cancelResId) {
		return setCancelStyle(cancelResId, R.color.user_main_ppw_text_color, R.dimen.user_main_ppw_menu_text_size);
	}

	public ThreeItemPopup setCancelStyle(int cancelResId, int colorRes, int sizeRes) {
		this.cancelResId = cancelResId;
		this.cancelColorRes = colorRes;
		this.cancelSizeRes = sizeRes;

		return this;
	}

	public ThreeItemPopup show() {
		initView();
		return this;
	}

	public void showAt(View anchor) {
		show(anchor, -1, -2, 0);
	}

	public interface OnItemClickListener {
		public void onItemClick(int position);
	}

	private OnItemClickListener itemClickListener;

	public ThreeItemPopup setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
		return this;
	}

	@Override
	protected void onContentInflated(View contentView) {
		// The cancel row falls back to the same size as the confirm row, while its colour falls
		// back to the title colour.
		int defaultConfirmSize = R.dimen.user_main_ppw_menu_text_size;
		int defaultTitleSize = R.dimen.user_main_ppw_title_text_size;
		int defaultTitleColor = R.color.user_main_ppw_text_color;

		titleItem = contentView.findViewById(R.id.ppw_three_one);
		titleItem.setOnClickListener(this);
		confirmItem = contentView.findViewById(R.id.ppw_three_two);
		confirmItem.setOnClickListener(this);
		cancelItem = contentView.findViewById(R.id.ppw_three_three);
		cancelItem.setOnClickListener(this);

		titleText = (TextView) contentView.findViewById(R.id.ppw_three_text_one);
		confirmText = (TextView) contentView.findViewById(R.id.ppw_three_text_two);
		cancelText = (TextView) contentView.findViewById(R.id.ppw_three_text_three);

		// A hidden title row keeps its click listener but is gone from the layout, so it cannot be
		// tapped.
		if (showTitleItem) {
			titleText.setText(context.getText(titleResId == -1 ? R.string.user_main_ppw_delete_recommend : titleResId));
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
					titleSizeRes == -1 ? defaultTitleSize : titleSizeRes));
			titleText.setTextColor(context.getResources().getColor(
					titleColorRes == -1 ? defaultTitleColor : titleColorRes));
			titleItem.setVisibility(View.VISIBLE);

		} else {
			titleItem.setVisibility(View.GONE);
		}

		confirmText.setText(context.getText(confirmResId == -1 ? R.string.user_main_ppw_confirm : confirmResId));
		confirmText.setTextColor(context.getResources().getColor(
				confirmColorRes == -1 ? R.color.user_main_ppw_menu_text_color : confirmColorRes));
		confirmText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
				confirmSizeRes == -1 ? defaultConfirmSize : confirmSizeRes));

		cancelText.setText(context.getText(cancelResId == -1 ? R.string.user_main_ppw_cancel : cancelResId));
		cancelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
				cancelSizeRes == -1 ? defaultConfirmSize : cancelSizeRes));
		cancelText.setTextColor(context.getResources().getColor(
				cancelColorRes == -1 ? R.color.user_main_ppw_text_color : cancelColorRes));
	}

	@Override
	protected int getAnimationStyle() {
		return R.style.AnimationPopup;
	}

	@Override
	public void onClick(View v) {
		// Dismissal happens before the callback, so a listener that opens another popup does so
		// after this one has closed. The title row reports 0, the confirm row 1, and any other
		// view 2.
		dismiss();
		if (itemClickListener != null) {
			itemClickListener.onItemClick((v.getId() == R.id.ppw_three_one) ? 0
					: ((v.getId() == R.id.ppw_three_two) ? 1 : 2));
		}
	}

}
