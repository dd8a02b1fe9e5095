package com.netease.wakeup;

import android.content.Context;

import com.netease.mobidroid.DATracker;

import java.util.HashMap;
import java.util.Map;

final class ReportTask implements Runnable {
	final Context context;
	final String source;


	ReportTask(Context context, String source) {
		this.context = context;
		this.source = source;
	}

	@Override
	public void run() {
		TrackerHelper.logWakeUp(context, source);
		try {

			String appkey = TrackerHelper.getAppKey(context);
			String appVersion = TrackerHelper.getAppVersion(context);
			String channel = TrackerHelper.getChannel(context);
			Context appContext = context.getApplicationContext();
			DATracker.enableTracker(appContext, appkey, channel, appVersion, true, false);
			DATracker tracker = DATracker.getInstance();
			TrackerHelper.configureTracker(appContext, tracker);
			tracker.resume();
			Thread.sleep(5000);
			TrackerHelper.recordWakeUp(appContext, source);
			final Map<String, String> eventProperties = new HashMap<String, String>();
			eventProperties.put("name", source);
			eventProperties.put("vip", TrackerHelper.getVipFlag(appContext));
			tracker.trackEvent("z-9999", "pm_assistance", source, eventProperties);
			tracker.upload();
			Thread.sleep(5000);
			tracker.close();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
}
