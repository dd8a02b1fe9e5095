package com.netease.wakeup;

import android.content.Context;

public class WakeUpReporter {
	public static void reportWakeUp(Context context, String from) {
		new Thread(new ReportTask(context, from)).start();
	}
}
