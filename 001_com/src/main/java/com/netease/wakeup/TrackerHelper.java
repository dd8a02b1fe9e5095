package com.netease.wakeup;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.netease.eventstatis.UserType;
import com.netease.log.Logger;
import com.netease.mobidroid.DATracker;
import com.netease.snailread.analytics.StatisUtil;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ScreenUtils;

import java.util.HashMap;

public class TrackerHelper {

	private static String cachedAppVersion;
	private static String cachedChannel;

	public static String getAppKey(Context context) {
		return "YOUR_DATRACKER_APP_KEY";
	}

	public static String getAppVersion(Context context) {
		if (cachedAppVersion == null) {
			cachedAppVersion = ScreenUtils.getVersionName(context);
		}

		if (TextUtils.isEmpty(cachedAppVersion)) {
			cachedAppVersion = "1.0.0";
		}
		
		return cachedAppVersion;
	}
	
	public static String getChannel(Context context) {
		if (cachedChannel == null) {
			cachedChannel = JsonUtils.getChannel(context);
		}

		if (TextUtils.isEmpty(cachedChannel)) {
			cachedChannel = "";
		}
		
		return cachedChannel;
	}

	public static String getVipFlag(Context context) {
		return ReadTimeManager.getInstance().isCurrentActive() ? "1" : "0";
	}

	public static void configureTracker(Context context, DATracker tracker) {
		try {
			UserInfo userInfo = UserSession.getInstance().getUserInfo();
			String userId = userInfo == null ? null : Long.toString(userInfo.getUserId());
			if (TextUtils.isEmpty(userId)) {
				tracker.loginUser("");
			} else {
				tracker.loginUser(userId);
			}

			tracker.setCustomId(ScreenUtils.getCustomId(context));

			UserType userType = StatisUtil.toUserType(AppPreferences.getAccountType());
			final HashMap<String, String> userTypeProperty = new HashMap<String, String>();
			userTypeProperty.put("UserType", Integer.toString(userType.getTypeValue()));
			userTypeProperty.put("UserTypeDesc", userType.getUserTypeDesc());
			tracker.getPeople().set(userTypeProperty);
		} catch (Exception ignored) {

		}
	}

	public static void logWakeUp(Context context, String from) {
		Log.d("WakeUp", "WakeUp from: " + from);
		Logger.log("WakeUp", "唤醒通过: " + from);
	}

	public static void recordWakeUp(Context ctx, String name) {
	}
}
