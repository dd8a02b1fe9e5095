/*
 * Shows the guest expiry date, the login expiry date, and the actual expiry date, which is the
 * later of the two. onContentInflated binds the three text views, and setTimes fills each one that
 * is bound, using a format string resource filled with a formatted date.
 */
package com.netease.snailread.view;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TradeTimeDetailPopup extends PopupMenu {
	
	private TextView actualTimeView;
	private TextView guestTimeView;
	private TextView loginTimeView;

	public TradeTimeDetailPopup(Context context) {
		super(context, R.layout.ppw_trade_time_detail, Gravity.TOP);
	}

	/**
	 * Both times are millisecond timestamps. A loginTime of 0 shows the "no time" string in place
	 * of a date, and Math.max then picks guestTime for the actual date. For example, guest 1000
	 * and login 0 give an actual value of 1000. Views that are not yet bound are skipped.
	 */
	public void setTimes(long guestTime, long loginTime) {

		if (guestTimeView != null) { 
			guestTimeView.setText(formatDate(R.string.ppw_trade_time_guest_time, guestTime));
		}
		if (loginTimeView != null) {
			if (0 == loginTime) {
				loginTimeView.setText(String.format(context.getString(R.string.ppw_trade_time_login_time), context.getString(R.string.ppw_trade_time_login_no_time)));
			} else {

				loginTimeView.setText(formatDate(R.string.ppw_trade_time_login_time, loginTime));
			}
		}

		if (actualTimeView != null) {
			long actural = Math.max(guestTime, loginTime);
			actualTimeView.setText(formatDate(R.string.ppw_trade_time_actural_time, actural));
		}
	}

	@Override
	protected int getAnimationStyle() {
		return -1;
	}

	@Override
	protected void onContentInflated(View contentView) {
		guestTimeView = (TextView) contentView.findViewById(R.id.tv_guest_expire_time);
		loginTimeView = (TextView) contentView.findViewById(R.id.tv_login_expire_time);
		actualTimeView = (TextView) contentView.findViewById(R.id.tv_actural_expire_time);
	}

	/**
	 * Formats the timestamp as yyyy-MM-dd in the default time zone and inserts it into the given
	 * string resource. Any exception returns an empty string instead of throwing.
	 */
	private String formatDate(@StringRes int resId, long time) {
		String timeStr = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(time);
			timeStr = String.format(context.getString(resId), sdf.format(date));
		} catch (Exception ignored) {
		}

		return timeStr;

	}

}
