/*
 * Holds one Context in a static field; getAppContext returns null until setAppContext has been
 * called.
 */
package com.netease.commonreader.cache;

import android.content.Context;

public class AppContextHolder {
	private static Context appContext;
	private static String[] resourceNames = null;
	
	public static void setAppContext(Context appContext) {
		AppContextHolder.appContext = appContext;
	}
	
	public static Context getAppContext() {
		return appContext;
	}
	
}
