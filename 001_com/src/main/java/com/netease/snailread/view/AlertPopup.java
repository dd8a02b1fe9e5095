/*
 * Fills a popup from an AlertMessage: a description text, an optional image, and either one fixed
 * button or a list of buttons built at run time. setAlertInfo stores the message and picks the
 * layout. updateButtonLayout then fills the buttons, the description and the image using the views
 * that onContentInflated bound. Taps on the image or the single button come back to onClick here.
 * Taps on list buttons go to one AlertItemClickListener per button, which reads the owner's
 * context and dismisses it.
 */
package com.netease.snailread.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.entity.AlertMessage;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.push.SchemeHelper;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;

import java.util.List;

public class AlertPopup extends PopupMenu {

	private TextView messageText;
	private ImageView imageView;
	private AlertMessage alertInfo;
	private LinearLayout buttonContainer;
	private TextView singleButton;


	public AlertPopup(Context context, int gravity) {
		super(context, R.layout.view_common_alert, gravity);
	}

	/**
	 * Layout 0, a single button, is used when the button list is null or holds at most one entry;
	 * layout 1, the list, is used only for two or more. Any exception thrown while filling the
	 * views is logged and swallowed, so a failure leaves the popup partly filled rather than
	 * crashing the caller.
	 */
	public void setAlertInfo(AlertMessage info) {
		alertInfo = info;
		try {
			if (alertInfo != null) {
				int buttonLayout = 0;
				if (info.getButtons() != null && info.getButtons().size() > 1) {
					buttonLayout = 1;
				}
				updateButtonLayout(buttonLayout);
			}
		} catch (Exception e) {
			Logger.e("", e.getMessage() + "");
		}
	}

	@Override
	public void onClick(View v) {
		// The image closes the popup only when SchemeHelper reports that it opened the target URL,
		// so a URL that cannot be opened leaves the alert on screen. The single button always logs
		// and dismisses once a button list exists, even if its first entry is null.
		switch (v.getId()) {
            case R.id.iv_img:
                if (alertInfo != null) {
                    if (SchemeHelper.open(context, alertInfo.getTargetUrl())) {
                        EventTracker.logEvent("", new String[0]);
                        dismiss();
                    }
                }
                break;
            case R.id.tv_single_btn:
                if (alertInfo != null && alertInfo.getButtons() != null) {
                    EventTracker.logEvent("", new String[0]);
                    AlertMessage.AlertButton btn = alertInfo.getButtons().get(0);
                    if (btn != null) {
                        SchemeHelper.open(context, btn.getTargetUrl());
                    }
                    dismiss();
                }
                break;
		}
	}

	@Override
	protected void onContentInflated(View contentView) {
		// Marking the root clickable stops taps on empty parts of the content from passing through
		// it.
		contentView.setClickable(true);
		imageView = (ImageView) contentView.findViewById(R.id.iv_img);
		messageText = (TextView) contentView.findViewById(R.id.tv_alert_msg);

		buttonContainer = (LinearLayout) contentView.findViewById(R.id.ll_btn_container);
		singleButton = (TextView) contentView.findViewById(R.id.tv_single_btn);

		imageView.setOnClickListener(this);
		singleButton.setOnClickListener(this);
	}

	/**
	 * The description view is hidden when the text is null or empty and shown otherwise, and the
	 * image is handled the same way in loadImage. This happens after the buttons are placed, so an
	 * exception in button setup skips both steps.
	 */
	private void updateButtonLayout(int layoutType) {
		switch (layoutType) {
            case 0:
                buttonContainer.setVisibility(View.GONE);
                singleButton.setVisibility(View.VISIBLE);
                AlertMessage.AlertButton btn = alertInfo.getButtons().get(0);
                singleButton.setText(btn.getText() != null ? btn.getText() : "");
                break;
            case 1:
                buttonContainer.setVisibility(View.VISIBLE);
                singleButton.setVisibility(View.GONE);
                buildButtonList();
                break;
		}

		if (TextUtils.isEmpty(alertInfo.getDescription())) {
			messageText.setText("");
			messageText.setVisibility(View.GONE);
		} else {
			messageText.setText(alertInfo.getDescription());
			messageText.setVisibility(View.VISIBLE);
		}

		loadImage(alertInfo.getImageUrl());
	}

	/**
	 * Entries that are null or have null text are skipped, but the index i still counts them. The
	 * divider test and the colour choice both use i rather than the number of buttons added. For
	 * example, with [null, "A", "B"], "A" has i = 1, so it gets a divider above it and the grey
	 * colour, and no button gets the highlight colour. Views are appended to buttonContainer,
	 * which is not cleared here.
	 */
	private void buildButtonList() {
		if (alertInfo != null && alertInfo.getButtons() != null) {
			List<AlertMessage.AlertButton> buttons = alertInfo.getButtons();
			// Both sizes are in dp and are converted to pixels for the current screen: 15 dp is
			// the vertical padding of each button and 0.5 dp is the divider height.
			final int PADDING_VERTICAL = JsonUtils.dpToPx(context, 15);
			final int DIVIDER_HEIGHT = JsonUtils.dpToPx(context, 0.5f);

			for (int i = 0; i < buttons.size(); i++) {
				AlertMessage.AlertButton button = buttons.get(i);
				if (button != null && button.getText() != null) {

					if (i > 0) { //divider
						View divider = new View(context);
						divider.setBackgroundColor(context.getResources().getColor(R.color.divider_line_color));
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DIVIDER_HEIGHT);
						buttonContainer.addView(divider, params);
					}

					TextView buttonItem = new TextView(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					buttonItem.setPadding(0, PADDING_VERTICAL, 0, PADDING_VERTICAL);
					buttonItem.setTextSize(17);
					int textColorRes = i == 0 ? R.color.color_009bb5 : R.color.color_444444;
					buttonItem.setTextColor(context.getResources().getColor(textColorRes));
					buttonItem.setText(button.getText());
					buttonItem.setGravity(Gravity.CENTER_HORIZONTAL);
					buttonItem.setOnClickListener(new AlertItemClickListener(this, button));

					buttonContainer.addView(buttonItem, params);
				}
			}
		}
	}

	@Override
	protected int getAnimationStyle() {
		return R.style.BookDeskTimeViewAnimation;
	}



	/**
	 * A non-empty URL is rewritten to its screen-width form before loading, and the ImageView is
	 * made visible. An empty or null URL hides the ImageView instead.
	 */
	private void loadImage(String url) {
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().load(new ImageOptions()
					.setUrl(ImageUrlHelper.toScreenWidthUrl(url))
					.setImageView(imageView)
					.setContext(context)
					.validate());
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}


}
