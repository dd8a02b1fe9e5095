/*
 * Builds a bottom-anchored popup from a chain of calls. hideTitle, addOption, setCancelOption and
 * setOnOptionClickListener only record state, and onContentInflated later turns that state into
 * views. Each option row is tagged with its string resource id. onClick passes that id to the
 * listener and lets the listener's return value decide whether the base class's dismiss listener
 * is suppressed. The popup then dismisses on any tap, including a tap on the title.
 */
package com.netease.snailread.view;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class BottomOptionPopup extends PopupBase {

	/**
	 * -1 means no override, so onContentInflated falls back to the default title colour and size
	 * and leaves the layout's title text as it is.
	 */
	private int titleResId = -1;
	private int titleColorRes = -1;
	private int titleSizeRes = -1;

	private TextView titleText;

	private View titleView;
	private LinearLayout optionsLayout;
	private OnOptionClickListener optionClickListener;

	/**
	 * One row's string, colour and text-size resources; isCancel marks the row given by
	 * setCancelOption.
	 */
	private static class OptionItem {
		@StringRes
		public int textResId;
		@ColorRes
		public int colorResId;
		@DimenRes
		public int sizeResId;
		public boolean isCancel;

		/**
		 * The parameter order is text, size, colour, while the builder methods take text, colour,
		 * size, so callers must swap the last two.
		 */
		public OptionItem(@StringRes int textRes, @DimenRes int sizeRes, @ColorRes int colorRes, boolean cancel) {
			textResId = textRes;
			sizeResId = sizeRes;
			colorResId = colorRes;
			this.isCancel = cancel;
		}

		public OptionItem(@StringRes int textResId, @DimenRes int sizeResId, @ColorRes int colorResId) {
			this(textResId, sizeResId, colorResId, false);
		}
	}

	private List<OptionItem> options;
	private OptionItem cancelOption = null;
	private boolean showTitle = true;

	private BottomOptionPopup(Context context) {
		super(context, R.layout.ppw_menu_bottom_option, Gravity.BOTTOM | Gravity.LEFT);
	}

	public static BottomOptionPopup create(Context context) {
		return new BottomOptionPopup(context);
	}

	/**
	 * Read only in onContentInflated, so it must be called before the content is inflated to have
	 * any effect.
	 */
	public BottomOptionPopup hideTitle() {
		showTitle = false;
		return this;
	}

	public BottomOptionPopup addOption(@StringRes int textResId) {
		return addOptionStyled(textResId, R.color.user_main_ppw_menu_text_color, R.dimen.user_main_ppw_menu_text_size);
	}

	/**
	 * Rows appear in the order they are added. Adding the same string id twice gives two rows
	 * whose clicks cannot be told apart, because the tag is the string id.
	 */
	public BottomOptionPopup addOptionStyled(@StringRes int textResId, @ColorRes int colorResId, @DimenRes int sizeResId) {
		if (options == null) {
			options = new ArrayList<OptionItem>();
		}

		options.add(new OptionItem(textResId, sizeResId, colorResId));
		return this;
	}

	public BottomOptionPopup setCancelOption(@StringRes int textResId) {
		return setCancelOptionStyled(textResId, R.color.user_main_ppw_cancel_color, R.dimen.user_main_ppw_menu_text_size);
	}

	/**
	 * Only one cancel row exists; a second call replaces the first.
	 */
	public BottomOptionPopup setCancelOptionStyled(@StringRes int textResId, @ColorRes int colorResId, @DimenRes int sizeResId) {
		cancelOption = new OptionItem(textResId, sizeResId, colorResId, true);
		return this;
	}

	public BottomOptionPopup show() {
		initView();
		return this;
	}

	public void showAt(View anchor) {
		show(anchor, -1, -2, 0);
	}

	public interface OnOptionClickListener {
		/**
		 * @param textResId string resource id of the clicked option
		 * @return whether to suppress the dismiss listener
		 */
		public boolean onOptionClick(int textResId);
	}

	@SuppressWarnings("UnusedReturnValue")
	public BottomOptionPopup setOnOptionClickListener(OnOptionClickListener listener) {
		optionClickListener = listener;
		return this;
	}

	@Override
	protected void onContentInflated(View contentView) {
		// Rows are appended to optionsLayout. Every option gets a 1 dp divider above it, the first
		// one included, and the cancel row gets a 6 dp spacer instead. For example, two options
		// plus a cancel row add six children: divider, option, divider, option, spacer, cancel.
		optionsLayout = (LinearLayout) contentView.findViewById(R.id.layout_options);

		titleView = contentView.findViewById(R.id.layout_ppw_title);
		titleView.setOnClickListener(this);
		titleText = (TextView) contentView.findViewById(R.id.tv_ppw_title);
		if (showTitle) {

			if (titleResId != -1)
				titleText.setText(context.getText(titleResId));

			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
					titleSizeRes == -1 ? R.dimen.user_main_ppw_title_text_size : titleSizeRes));
			titleText.setTextColor(context.getResources().getColor(
					titleColorRes == -1 ? R.color.user_main_ppw_text_color : titleColorRes));
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}

		if (options != null && options.size() > 0) {

			for (int i = 0; i < options.size(); i++) {
				optionsLayout.addView(createDivider());
				OptionItem opt = options.get(i);
				View optionView = createOptionItem(opt.textResId, opt.colorResId, opt.sizeResId);
				optionsLayout.addView(optionView);
			}
		}

		if (cancelOption != null) {
			optionsLayout.addView(createSpacer(6));
			View optionView = createOptionItem(cancelOption.textResId, cancelOption.colorResId, cancelOption.sizeResId);
			optionsLayout.addView(optionView);
		}
    }

	@Override
	protected int getAnimationStyle() {
		return R.style.AnimationPopup;
	}

	@Override
	public void onClick(View v) {
		// the title view carries no tag; only option items report a click
		if (optionClickListener != null && v.getTag() instanceof Integer) {
			int textResId = (int) v.getTag();
			// The flag is set before dismiss() so that it already applies to this dismissal. The
			// cancel row is tagged too, so the listener is also called with the cancel text id.
			suppressDismissListener = optionClickListener.onOptionClick(textResId);
		}
		dismiss();
	}

	/**
	 * Builds a full-width row 60 dp high with the label centred in it. The string id is stored as
	 * the tag, which onClick reads back.
	 */
	private View createOptionItem(int textResId, int colorResId, int sizeResId) {
		RelativeLayout layout = new RelativeLayout(context);
		//noinspection deprecation
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, JsonUtils.dpToPx(context, 60)));

		TextView text = new TextView(context);
		text.setTextColor(context.getResources().getColor(colorResId));
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(sizeResId));
		text.setText(context.getResources().getString(textResId));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		layout.addView(text, params);
		layout.setTag(textResId);
		layout.setOnClickListener(this);

		return layout;
	}

	private View createDivider() {
		return createSpacer(1);
	}

	/**
	 * Takes a height in dp, converts it to pixels, and fills the full width with the divider
	 * colour.
	 */
	private View createSpacer(int height) {
		View line = new View(context);
		//noinspection deprecation
		line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, JsonUtils.dpToPx(context, height)));
		line.setBackgroundColor(context.getResources().getColor(R.color.user_basic_information_ppw_line));
		return line;
	}
}
